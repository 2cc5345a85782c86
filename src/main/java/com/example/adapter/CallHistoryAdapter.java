/*
 * Binds call-log entries to list rows and turns horizontal drags on a row into call, message or
 * open-details actions. setCallLogs fills the visible list, a full copy used by filter, and
 * per-position flags that decide whether each row shows a progress bar and a tag icon. getView
 * reads those flags and the entry to fill name, times, SIM, location, call-type icon and avatar,
 * then attaches the touch handler from bindSwipe. filter narrows the visible list by name and
 * hands the result to the fragment from setFragment, so setFragment and one of the list setters
 * must run before filter.
 */
package com.example.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.ads.NativeAdLoader;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.amulyakhare.textdrawable.TextDrawable;
import com.squareup.picasso.Picasso;
import com.example.fragment.CallHistoryFragment;
import com.example.object.CallLogData;
import com.example.util.PhoneActions;
import com.pelravik.infre.teamworkstto.MainActivity;
import com.pelravik.infre.teamworkstto.R;
import com.pelravik.infre.teamworkstto.SearchResultActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class CallHistoryAdapter extends BaseAdapter {

	private final ListView listView;
	ArrayList<CallLogData> calls = new ArrayList<CallLogData>();
	View.OnTouchListener swipeListener ;
	private ColorGenerator colorGenerator = ColorGenerator.MATERIAL;
	private TextDrawable.IBuilder drawableFactory;
	Context context;
	LayoutInflater inflater;
	private final NativeAdLoader nativeAdLoader;
	/**
	 * Unfiltered copy that filter rebuilds the visible list from; it stays null until setCallLogs
	 * or setAllCallLogs runs.
	 */
	private ArrayList<CallLogData> allCalls;
	private CallHistoryFragment fragment;
	/**
	 * Flags keyed by row position and written in setCallLogs: searched rows show the tag icon,
	 * loaded rows hide the progress bar.
	 */
	private SparseBooleanArray searchedFlags = new SparseBooleanArray();
	private SparseBooleanArray loadedFlags = new SparseBooleanArray();


	public CallHistoryAdapter(Context context,ListView listView) {
		super();
		swipeListener = new View.OnTouchListener() {
			int deltaX = 0;
			int startX = 0;
			int currentX = 0;
			CallViewHolder holder;
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					deltaX = 0;
					startX = (int) event.getX();
					currentX = (int) event.getX();
					holder = (CallViewHolder) v.getTag();
				}
				if(event.getAction() == MotionEvent.ACTION_MOVE) {
					currentX = (int) event.getX();
					deltaX = currentX - startX;
				}
				if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					deltaX = 0;
					startX = 0;
					currentX = 0;
				}
				if (holder != null) {
					if (deltaX == 0) {
						v.setBackgroundColor(Color.BLACK);
						if (holder.swiped == true) {
							v.setBackgroundColor(0xFF058805);
						}
					}
					if (deltaX > 75) {
						holder.swiped = true;
						v.setBackgroundColor(Color.GREEN);
					}
					if (deltaX < -75) {
						holder.swiped = false;
						v.setBackgroundColor(Color.RED);
					}
					v.setPadding(deltaX, 0, 0, 0);
				}
				return true;
			}
		};
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.listView = listView;
		// The context is cast to MainActivity, so this adapter can only be built with that
		// activity; any other context throws ClassCastException.
		nativeAdLoader = new NativeAdLoader((MainActivity)this.context);
		// Shared builder for the round letter avatars used when an entry has no photo.
		drawableFactory = TextDrawable.builder().round();
	}


	@Override
	public int getCount() {
		return calls.size();
	}

	@Override
	public Object getItem(final int position) {
		return getCallLog(position);
	}

	public CallLogData getCallLog(int index) {
		return calls.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CallViewHolder holder;
		if (convertView == null) {
			holder = new CallViewHolder();
			convertView = inflater.inflate(R.layout.list_item_call, null);

			holder.tagIcon = (ImageView) convertView.findViewById(R.id.searchByTag);
			holder.textDrawableIcon = (ImageView) convertView.findViewById(R.id.ivTextDrawable);
			holder.callTypeIcon = (ImageView) convertView.findViewById(R.id.ivCallType);
			holder.nameText = (TextView) convertView.findViewById(R.id.tvName);
			holder.locationText = (TextView) convertView.findViewById(R.id.tvLocation);
			holder.timeText = (TextView) convertView.findViewById(R.id.tvTime);
			holder.simText = (TextView) convertView.findViewById(R.id.tvSimName);
			holder.callTimeText = (TextView) convertView.findViewById(R.id.tvcallTime);
			holder.profileImage = (ImageView) convertView.findViewById(R.id.ivProfile);
			holder.locationLayout = (LinearLayout) convertView.findViewById(R.id.lout_location);
			holder.adContainer = (FrameLayout) convertView.findViewById(R.id.native_ads);
			holder.centerLayout = (RelativeLayout) convertView.findViewById(R.id.mainCenterLayout);
			holder.callLayout = (RelativeLayout) convertView.findViewById(R.id.callLayout);
			holder.msgLayout = (RelativeLayout) convertView.findViewById(R.id.msgLayout);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.item_load_progressbar);
			convertView.setTag(holder);
		} else {
			holder = (CallViewHolder) convertView.getTag();
		}
		try {

			// A recycled row may carry state from its previous binding, so the main content is
			// shown and the ad slot hidden on every bind.
			holder.centerLayout.setVisibility(View.VISIBLE);
			holder.adContainer.setVisibility(View.GONE);

			try {
				// check loaded flag
				Boolean isLoaded = loadedFlags.get(position);
				// SparseBooleanArray.get returns a primitive false for a missing key, so the value
				// is never null and a position without an entry shows the progress bar.
				if(isLoaded != null && isLoaded) {
					holder.progressBar.setVisibility(View.GONE);
				} else {
					holder.progressBar.setVisibility(View.VISIBLE);
				}

				// check searched flag
				Boolean isSearched = searchedFlags.get(position);
				// Likewise never null here, so a position without a searched entry hides the tag
				// icon.
				if(isSearched != null) {

					if(isSearched) {
						holder.tagIcon.setVisibility(View.VISIBLE);
					} else {
						holder.tagIcon.setVisibility(View.GONE);
					}
				}

			} catch (Exception e) {
				Log.d("CallHistoryAdapter", "DataLoadError :- "+e.getMessage());
			}

			// Entries with an empty name show the phone number instead; if getName returned null,
			// the comparison would throw and the rest of this row's binding would be skipped by
			// the outer catch.
			if (calls.get(position).getName().equals("")) {

				holder.nameText.setText(calls.get(position).getPhonenumber());
			} else {

				holder.nameText.setText(calls.get(position).getName());
			}
			holder.callTimeText.setText(calls.get(position).getTime());
			holder.timeText.setText(calls.get(position).getDuration());
			// An empty SIM name hides the SIM label with GONE, so it takes no space in the row.
			if (calls.get(position).getSimname().equals("")) {
				holder.simText.setVisibility(View.GONE);
			} else {
				holder.simText.setVisibility(View.VISIBLE);
				holder.simText.setText(calls.get(position).getSimname());
			}
			try {
				// Uses the stored location when present, otherwise "state,country", or the country
				// alone when it is "Not Determine"; for example state Ontario with country Canada
				// shows "Ontario,Canada".
				if (calls.get(position).getLocation().equals("")) {
					if (!calls.get(position).getCountry().equals("Not Determine")) {
						holder.locationText.setText(calls.get(position).getState()+","+calls.get(position).getCountry());
					} else {
						holder.locationText.setText(calls.get(position).getCountry());
					}
				} else {
					holder.locationText.setText(calls.get(position).getLocation());
				}

			} catch (Exception e) {
				// Reached when reading the location throws; the same state and country fallback
				// runs, and if that throws as well the outer catch ends this row's binding.
				holder.locationText.setText("Not Determine");
				if (!calls.get(position).getCountry().equals("Not Determine")) {
					holder.locationText.setText(calls.get(position).getState()+","+calls.get(position).getCountry());
				} else {
					holder.locationText.setText(calls.get(position).getCountry());
				}

			}

			// Any call type other than "Outgoing" or "Incoming" gets the missed-call icon.
			if (calls.get(position).getCallType().equals("Outgoing")) {

				holder.callTypeIcon.setBackgroundResource(R.drawable.iv_outgoingcall);

			} else if (calls.get(position).getCallType().equals("Incoming")) {

				holder.callTypeIcon.setBackgroundResource(R.drawable.iv_incomingcall);

			} else {

				holder.callTypeIcon.setBackgroundResource(R.drawable.iv_misscalled);
			}

			// Without a photo id the row shows a round letter avatar; with one, Picasso loads the
			// photo into the profile image and the avatar is hidden.
			if (calls.get(position).getPhotoId() == null || calls.get(position).getPhotoId().equals("")) {

				holder.profileImage.setVisibility(View.GONE);
				holder.textDrawableIcon.setVisibility(View.VISIBLE);
				
				if (calls.get(position).getName().equals("")) {
					// Unnamed entries use "#" as both the avatar letter and its colour key.
					TextDrawable drawable = drawableFactory.build("#", colorGenerator.getColor("#"));
					holder.textDrawableIcon.setImageDrawable(drawable);
				} else {
					// The colour is keyed by the uppercased first character, so "alpha" and
					// "Arrow" both get an "A" avatar in the same colour.
					TextDrawable drawable = drawableFactory.build(String.valueOf(calls.get(position).getName()
							.toUpperCase().charAt(0)), colorGenerator.getColor(calls.get(position).getName().toUpperCase().charAt(0)));
					holder.textDrawableIcon.setImageDrawable(drawable);
				}

			} else {
				holder.textDrawableIcon.setVisibility(View.GONE);
				holder.profileImage.setVisibility(View.VISIBLE);
				Picasso.with(context).load(calls.get(position).getPhotoId()).into(holder.profileImage);
			}

			// Attached on every bind so the listener captures the entry now at this position,
			// replacing the one from the row's earlier use.
			bindSwipe(holder,calls.get(position));

		} catch (Exception e) {
			e.printStackTrace();
		}




		return convertView;
	}

	/**
	 * Caches a row's child views so recycled rows skip findViewById; one holder per inflated row,
	 * stored in its tag.
	 */
	class CallViewHolder {
		ImageView textDrawableIcon,tagIcon;
		ImageView callTypeIcon, profileImage;
		TextView nameText, locationText, timeText, simText, callTimeText;
		LinearLayout locationLayout;
		public boolean swiped = false;
		FrameLayout adContainer;
		RelativeLayout centerLayout,callLayout,msgLayout;
		ProgressBar progressBar;
	}

	// Swiping the row right calls the number, swiping left messages it; a short tap opens the contact details.
	private void bindSwipe(final CallViewHolder holder,final  CallLogData call) {
		final RelativeLayout centerLayout = holder.centerLayout;
		final RelativeLayout callLayout = holder.callLayout;
		final RelativeLayout msgLayout = holder.msgLayout;

		// The content's original padding is captured at bind time and restored when the finger
		// lifts.
		final int paddingBottom = centerLayout.getPaddingBottom();
		final int paddingTop = centerLayout.getPaddingTop();
		final int paddingLeft = centerLayout.getPaddingLeft();
		final int paddingRight = centerLayout.getPaddingRight();
		centerLayout.setOnTouchListener(new View.OnTouchListener() {

			private int deltaX = 0;
			private int downX = 0;
			private int rawX = 0;
			public long downTime;

			@Override
			public boolean onTouch(final View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					deltaX = 0;
					// Screen coordinates are used, so deltaX is the finger's travel on screen
					// regardless of where the row is laid out.
					downX = (int) event.getRawX();
					rawX = (int) event.getRawX();
					downTime = System.currentTimeMillis();
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

					// Release thresholds lie beyond the 160 px drag limit: a drag from raw x 100
					// to 300 gives deltaX 200, which stops moving the panels past 160 and on
					// release exceeds 180, so the number is called; a deltaX of -200 would start a
					// message instead.
					boolean swiped = deltaX > 180 || deltaX < -180;
					if(deltaX > 180) {
						PhoneActions.call(context, call.getPhonenumber());
					} if(deltaX < -180) {
						PhoneActions.sendMessage(context, call.getPhonenumber());
					}

					// State is reset before the holder block, so on release that block restores
					// padding, collapses both side panels to zero width and clears margins, while
					// the width branches after it see zero.
					deltaX = 0;
					downX = 0;
					rawX = 0;
					if (holder != null) {
						if (deltaX == 0) {
							v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
							callLayout.getLayoutParams().width = 0;
							msgLayout.getLayoutParams().width = 0;
							setViewMargins(centerLayout, 0, 0, 0, 0);
						}
						if (deltaX > 20) {
							callLayout.getLayoutParams().width = deltaX;
						}
						if (deltaX < -20) {
							msgLayout.getLayoutParams().width = deltaX;
						}
						if (deltaX != 0) {
							v.setPadding(deltaX, paddingTop, paddingRight, paddingBottom);
							callLayout.getLayoutParams().width = (deltaX);
							callLayout.getLayoutParams().height = centerLayout.getHeight();
						}
					}

					if(event.getAction() == MotionEvent.ACTION_UP) {
						// A release within 250 ms that did not pass ±180 counts as a tap even if
						// the finger moved a little, and opens the details screen with the entry's
						// fields as extras.
						if(System.currentTimeMillis()-downTime < 250 && !swiped) {
							Intent intent = new Intent(context, SearchResultActivity.class);
							intent.putExtra("phonenum", "" + call.getPhonenumber());
							intent.putExtra("name", "" + call.getName());
							intent.putExtra("simname", "" + call.getSimname());
							intent.putExtra("lat", call.getLat());
							intent.putExtra("code", call.getCountryCode());
							intent.putExtra("longi", call.getLongi());
							intent.putExtra("location", "" + call.getLocation());
							intent.putExtra("country", "" + call.getCountry());
							intent.putExtra("state", "" + call.getState());
							intent.putExtra("contactId", "" + call.getContactID());
							intent.putExtra("photo", "" + call.getPhotoId());
							// Non-empty times are converted by formatTime before being passed on;
							// an empty time is passed as it is.
							if (!call.getTime().equals("")) {
								intent.putExtra("time", "" + formatTime(call.getTime()));
							} else {
								intent.putExtra("time", call.getTime());
							}
							context.startActivity(intent);
						}
					}
				} else {
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						rawX = (int) event.getRawX();
						deltaX = rawX - downX;
						if (deltaX != 0) {
							// Beyond ±160 the row keeps its last drawn state, so neither side
							// panel grows much wider than 160 px during a drag.
							if (deltaX > 160 || deltaX < -160) {
							} else {
								// A right drag past 20 px shifts the content by padding and a
								// negative right margin and sizes the call panel to deltaX at the
								// row's height; deltaX 100 gives a 100 px call panel.
								if (deltaX > 20) {
									v.setPadding(deltaX, paddingTop, paddingRight, paddingBottom);
									callLayout.getLayoutParams().width = (deltaX);
									callLayout.getLayoutParams().height = centerLayout.getHeight();
									setViewMargins(centerLayout, 0, 0, -deltaX, 0);

								}

								if (deltaX < -20) {
									v.setPadding(deltaX, paddingTop, paddingRight, paddingBottom);
									// The message panel width is deltaX negated, so a left drag of
									// -100 gives it 100 px.
									msgLayout.getLayoutParams().width = (-deltaX);
									msgLayout.getLayoutParams().height = centerLayout.getHeight();
									setViewMargins(centerLayout, 0, 0, -deltaX, 0);

								}
							}
						}
					}
				}
				// Consuming every event keeps the following MOVE and UP events coming to this
				// listener, so the row gets no normal click and taps are handled only by the
				// timing check above.
				return true;
			}
		});
	}

	public void setViewMargins(View view,int left,int top,int right,int bottom){
		// New WRAP_CONTENT params replace the view's existing ones, so any size or RelativeLayout
		// rules they carried are dropped along with the old margins.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(left, top, right, bottom);
		view.setLayoutParams(params);
	}

	public void setCallLogs(List<CallLogData> data) {
		try {

			// The visible list and the unfiltered copy start identical; filter later rebuilds the
			// first from the second.
			calls.clear();
			calls.addAll(data);
			allCalls = new ArrayList<>();
			allCalls.addAll(calls);

			// clear key flags
			for(int i=0; i< calls.size(); i++) {
				loadedFlags.put(i, false);
				searchedFlags.put(i, false);
			}

			// set flags
			for(int i=0; i< calls.size(); i++) {
				CallLogData call = calls.get(i);
				// set loaded flag
				try {
					// No lookup response counts as loaded; a response of "Success" or "NotFound",
					// in any letter case, also counts, and any other value keeps the progress bar
					// visible.
					if(call.getApiResponce()!=null) {
						// calls still waiting for a lookup result stay unloaded
						if(call.getApiResponce().equalsIgnoreCase("Success") || call.getApiResponce().equalsIgnoreCase("NotFound")) {
							loadedFlags.put(i, true);
						} else {
							loadedFlags.put(i, false);
						}
					} else {
						loadedFlags.put(i, true);
					}

					// set searched flag
					if(call.getFlag()!=null) {
						if(call.getFlag().equalsIgnoreCase("searched_contact")) {
							searchedFlags.put(i, true);
						} else {
							searchedFlags.put(i, false);
						}
					}

				} catch (Exception e) {
					// A failing entry is logged and skipped, so the remaining entries still get
					// their flags.
					Log.d("CallHistoryAdapter", "DataLoadError :- "+e.getMessage());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		notifyDataSetChanged();
	}

	/**
	 * Replaces both lists like setCallLogs but leaves the position flags as they were, so rows
	 * keep the loaded and searched states last set for each position.
	 */
	public void setAllCallLogs(List<CallLogData> data) {
		try {
			calls.clear();
			calls.addAll(data);
			allCalls = new ArrayList<>();
			allCalls.addAll(calls);

		} catch (Exception e) {
			e.printStackTrace();
		}
		notifyDataSetChanged();
	}

	public void filter(String charText) {
		// Matching is a case-insensitive substring test on the name in the default locale; for
		// example "jo" keeps "Banjo Club" and "Joker". An empty query restores the full list.
		charText = charText.toLowerCase(Locale.getDefault());
		calls.clear();
		if (charText.length() == 0) {
			calls.addAll(allCalls);
		} else {
			for (CallLogData cd : allCalls) {
				if (cd.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
					calls.add(cd);
				}
			}
		}
		notifyDataSetChanged();
		// Requires setFragment to have run; the fragment receives the adapter's own filtered list
		// instance.
		fragment.refreshCallHistoryList(calls);
	}

	// Converts a GMT-04:00 timestamp into GMT+05:30.
	private String formatTime(String time) {
		// Returned as it is when the time does not parse with the expected pattern.
		String date="00-00-0000 00:00";
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			f.setTimeZone(TimeZone.getTimeZone("GMT-04:00"));
			Date d = f.parse(time);
			f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			f.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));
			// The two zones differ by 9 h 30 min, so 10:00:00 becomes 19:30:00 and 20:00:00 rolls
			// over to 05:30:00 on the next day.
			date = f.format(d);
			Log.e("our daTE",""+date);
		} catch (Exception e) {
		}
		return date;
	}

	public void setFragment(CallHistoryFragment fragment) {
		this.fragment = fragment;
	}
}
