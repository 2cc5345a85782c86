package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.amulyakhare.textdrawable.TextDrawable;
import com.example.object.CallLogData;
import com.pelravik.infre.teamworkstto.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its own list of call logs, so later changes to a list passed to setCallLogs do not reach
 * the rows.
 */
public class CallLogAdapter extends BaseAdapter {

    LayoutInflater inflater;
    Context context;
    ArrayList<CallLogData> callLogs = new ArrayList<>();
    private TextDrawable.IBuilder textDrawableBuilder;

    private ColorGenerator colorGenerator = ColorGenerator.MATERIAL;

    public CallLogAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        textDrawableBuilder = TextDrawable.builder().round();
    }

    @Override
    public int getCount() {
        return callLogs.size();
    }

    @Override
    public Object getItem(int position) {
        return getCallLog(position);
    }

    public CallLogData getCallLog(int position) {
        return callLogs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable across setCallLogs.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CallLogViewHolder holder;

        // Views are inflated and looked up once per row view, then reused through the tag.
        if (convertView == null) {
            holder = new CallLogViewHolder();
            convertView = inflater.inflate(R.layout.list_item_specific_callhistory, null);
            holder.callTypeIcon = (ImageView) convertView.findViewById(R.id.ivCallType);
            holder.nameText = (TextView) convertView.findViewById(R.id.tvName);
            holder.timeText = (TextView) convertView.findViewById(R.id.tvTime);
            holder.callTimeText = (TextView) convertView.findViewById(R.id.tvcallTime);
            convertView.setTag(holder);
        } else
            holder = (CallLogViewHolder) convertView.getTag();

        try {

            holder.nameText.setText(callLogs.get(position).getPhonenumber());
            holder.callTimeText.setText(callLogs.get(position).getTime());
            holder.timeText.setText("("+callLogs.get(position).getDuration() + ")");

            // Only the exact texts "Outgoing" and "Incoming" match, case included; any other call
            // type shows the missed call icon.
            if (callLogs.get(position).getCallType().equals("Outgoing")){
                holder.callTypeIcon.setBackgroundResource(R.drawable.iv_outgoingcall);
            }else if(callLogs.get(position).getCallType().equals("Incoming")){
                holder.callTypeIcon.setBackgroundResource(R.drawable.iv_incomingcall);
            }else{
                holder.callTypeIcon.setBackgroundResource(R.drawable.iv_misscalled);
            }

        } catch (Exception ex){
            ex.printStackTrace();
        }

        return convertView;
    }

    /**
     * Replaces all rows. If addAll throws, the list stays empty and the view is still told to
     * refresh.
     */
    public void setCallLogs(List<CallLogData> callLogs) {
        try {
            this.callLogs.clear();
            this.callLogs.addAll(callLogs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    class CallLogViewHolder {
        ImageView callTypeIcon;
        TextView nameText, timeText, callTimeText;
    }
}
