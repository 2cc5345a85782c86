/*
 * Holds a status code and a list of apps, each with a name, an icon and a package name that
 * default to empty strings.
 */
package com.example.object;

import java.util.ArrayList;
import java.util.List;

public class AppData {
    public int status_code;
    public List<AppDataInfo> app_datas = new ArrayList<AppDataInfo>();

    public static class AppDataInfo {
        public String app_name = "";
        public String app_icon = "";
        public String app_package_name = "";
    }
}
