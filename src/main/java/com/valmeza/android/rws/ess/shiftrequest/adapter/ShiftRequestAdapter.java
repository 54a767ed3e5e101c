/*
 * Shows shift requests in a RecyclerView as header rows and request rows, and opens a detail
 * screen when a request row is tapped. The constructor indexes the given list by position in a
 * map. getItemViewType reads each entry's header flag to choose view type 0 or 1, and createHolder
 * inflates the matching layout. bindHolder fills either a titled, coloured header or a row with
 * unit name, response check mark, staff name or staff group, profile picture and time range. For
 * swap requests, the row's check mark visibility, set during binding, is read again by the
 * holder's click listener to choose the flags sent with the intent.
 */
package com.valmeza.android.rws.ess.shiftrequest.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.helpers.ConfigParser;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.model.LocationInfo;
import com.valmeza.android.rws.ess.model.ShiftRequest;
import com.valmeza.android.rws.ess.model.Employee;
import com.valmeza.android.rws.ess.model.PersonsInfo;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.shiftrequest.ESSMainOtherShiftRequest;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.RwsHttpClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShiftRequestAdapter extends RecyclerView.Adapter<ShiftRequestAdapter.ShiftRequestViewHolder> { //NOPMD

	/**
	 * Keys are list positions 0 to n-1, so a lookup by adapter position returns the request at
	 * that index of the original list.
	 */
	private final HashMap<Integer,ShiftRequest> shiftRequests= new HashMap<>();
	private Context context;
	private Date weekStartDate;
	private PersonsInfo staffInfo;
	private HashMap<String,LocationInfo>unitInfoMap;
	/**
	 * Scratch field that is overwritten on every row bind; the Glide callback captures a final
	 * copy instead of reading this field.
	 */
	private Employee staffMember;
	@SuppressWarnings("unused")
	private static final String TAG = "$" + ShiftRequestAdapter.class.getSimpleName() + "$";
	/**
	 * Assigned only by the click listener for swap rows, just before they are put into the intent;
	 * each click sets all four.
	 */
	private boolean awaitingApp=false, assignMe=false,withdraw=false,decline=false;
	/**
	 * Chooses between the home and nearby wording in header titles.
	 */
	private boolean home = true;
	private Location location;

	@Override
	public void onBindViewHolder(@NonNull ShiftRequestViewHolder shiftRequestViewHolder, int position) {
		bindHolder(shiftRequestViewHolder, position);
	}

	@Override
	@NonNull
	public ShiftRequestViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
		return createHolder(viewGroup, i);
	}


	/**
	 * A null list throws inside the try; the exception is logged, the map stays empty, and the
	 * fields after context and weekStartDate stay unset.
	 */
	public ShiftRequestAdapter(Context context, List<ShiftRequest> shiftrequests, Date weekStartDate, PersonsInfo staffInfo, HashMap<String,LocationInfo>unitInfoMap, boolean home, Location loc) {
		try {
			this.context = context;
			this.weekStartDate = weekStartDate;
			for (int i = 0; i < shiftrequests.size(); i++){
				shiftRequests.put(i, shiftrequests.get(i));
			}
		this.staffInfo = staffInfo;
		this.unitInfoMap = unitInfoMap;
			this.home=home;
			location = loc;
		} catch (Exception e) {
			EssLog.warnException(TAG, e);
		}
	}

	@Override
	public int getItemViewType(int position) {
		int viewType;

		// Header entries map to view type 0 and all others to 1, matching the cases in
		// createHolder and bindHolder.
		boolean isHeaderRow = shiftRequests.get(position).isHeader();

		if (!isHeaderRow) {
			viewType = 1;
		} else {
			viewType = 0;
		}

		return viewType;
	}

	@NonNull
	public ShiftRequestViewHolder createHolder(@NonNull ViewGroup viewGroup, int position) {
		ShiftRequestViewHolder holder = null;

		// The switch value is the view type from getItemViewType, not a row position; any value
		// other than 0 or 1 returns null.
		switch (position) {
			case 0:
				holder = new ShiftRequestViewHolder(LayoutInflater.from(viewGroup.getContext())
						.inflate(R.layout.ess_other_shift_request_hdr, viewGroup, false));
				break;

			case 1:
				holder = new ShiftRequestViewHolder(LayoutInflater.from(viewGroup.getContext())
						.inflate(R.layout.ess_other_request_list_item, viewGroup, false));
				break;

			default:
				break;
		}

		return holder;
	}

	public void bindHolder(@NonNull ShiftRequestViewHolder holder, int position) {
		try {
			int viewType = getItemViewType(position);
			ShiftRequest shiftRequest = shiftRequests.get(position);

			switch (viewType) {
				case 0:
					// The header title depends on the request type and the home flag; types other
					// than AV, EW, AD and SW leave the recycled title and colour unchanged.
					if("AV".equals(shiftRequest.getRequestType())){

						if(home)
							holder.title.setText(context.getString(R.string.ess_available_shift_home));
						else
							holder.title.setText(context.getString(R.string.ess_available_shift_nearby));
						holder.title.setTextColor(Color.BLACK);
						holder.typeIcon.setBackgroundColor(context.getResources().getColor(R.color.ess_available_shift_color));
					}else if("EW".equals(shiftRequest.getRequestType())){

						if(home)
							holder.title.setText(context.getString(R.string.ess_people_extra_work_home));
						else
							holder.title.setText(context.getString(R.string.ess_people_extra_work_nearby));
						holder.title.setTextColor(Color.BLACK);
						holder.typeIcon.setBackgroundColor(context.getResources().getColor(R.color.ess_extra_work_color));
					}
					else if("AD".equals(shiftRequest.getRequestType())){

						if(home)
							holder.title.setText(context.getString(R.string.ess_advertised_shift_home));
						else
							holder.title.setText(context.getString(R.string.ess_advertised_shift_nearby));
						holder.title.setTextColor(Color.BLACK);
						holder.typeIcon.setBackgroundColor(context.getResources().getColor(R.color.ess_advertised_color));
					}else if("SW".equals(shiftRequest.getRequestType())){

						if(home)
							holder.title.setText(context.getString(R.string.ess_swapped_shift_home));
						else
							holder.title.setText(context.getString(R.string.ess_swapped_shift_nearby));
						holder.title.setTextColor(Color.BLACK);
						holder.typeIcon.setBackgroundColor(context.getResources().getColor(R.color.ess_swap_shift_color));
					}
					break;

				case 1:
					bindShiftRow(holder, shiftRequest);
					break;

				default:
					break;
			}
		} catch (Exception e) {
			EssLog.warnException(TAG, e);
		}
	}

	private void bindShiftRow(@NonNull ShiftRequestViewHolder holder, ShiftRequest shiftRequest) {
		try{
			String unitName=null;
			// Rows for another unit show that unit's name from unitInfoMap, or the raw unit id if
			// the map lacks it; rows with a blank unit id or the home unit id show the configured
			// home unit name.
			try {
				String homeUnitId=AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("homeUnitId");
				//Unit name for home
				String homeName=ConfigParser.getUnitBasicDetails().getUnitName();

				if(!ViewUtils.isBlank(shiftRequest.getUnitId())&& !shiftRequest.getUnitId().equals(homeUnitId)) {

					if (unitInfoMap != null && unitInfoMap.containsKey(shiftRequest.getUnitId())) {
						LocationInfo info = unitInfoMap.get(shiftRequest.getUnitId());
						if (!home && location != null)
							unitName = info.getUnitName();
						else
							unitName = info.getUnitName();
					} else
						unitName = shiftRequest.getUnitId();
				}
				else
					unitName = homeName;
				holder.unitName.setText(unitName);
			} catch (JSONException e) {
				EssLog.warnException(TAG, e);
			}
			// The check mark shows only when a response exists with a nonzero staff id; the swap
			// click handler later reads this visibility.
			if((shiftRequest.getResponse() != null)){
				if(shiftRequest.getResponse().getStaffId() != 0) {
					holder.responseCheck.setVisibility(View.VISIBLE);
				}
				else
					holder.responseCheck.setVisibility(View.INVISIBLE);
			}
			else
				holder.responseCheck.setVisibility(View.INVISIBLE);

			// Reset before the search so that a row with no matching employee does not reuse the
			// previous row's staff member.
			this.staffMember = null;
			for(int i=0; staffInfo != null && !ViewUtils.isEmptyList(staffInfo.getEmployees()) && i < staffInfo.getEmployees().size(); i++){
				if(shiftRequest.getStaffId() == staffInfo.getEmployees().get(i).getId()){
					this.staffMember = staffInfo.getEmployees().get(i);
					break;
				}
			}

			// Available-shift rows show the open-shifts icon and the name of the staff group whose
			// id matches in the cached staffGroups array, or an empty name if none matches.
			if("AV".equals(shiftRequest.getRequestType())){

				holder.profilePic.setImageResource(R.drawable.ess_open_shifts);

				JSONArray staffGroupArray = null;
				String staffGroupName = "";
				try {
					staffGroupArray = AppState.jsonCache.getJSONArray("staffGroups");
					for (int i = 0; i < staffGroupArray.length(); i++) {
						JSONObject jsonObject = staffGroupArray.getJSONObject(i);
						if (shiftRequest.getStaffGroupId().equals(jsonObject.getString("staffGroupId"))) {
							staffGroupName = jsonObject.getString("name");
							break;
						}
					}
				} catch (JSONException e) {
					EssLog.warnException(TAG, e);
				}

				holder.staffName.setText(staffGroupName);
			}
			else if(staffMember != null) {

				// Final copies let the asynchronous Glide callback use this row's views and
				// employee even after staffMember has been reassigned for another row.
				final ImageView profileView = holder.profilePic;
				final Employee member = staffMember;
				final ProgressBar rowProgress = holder.progressBar;

				String empName = staffMember.getName();
				holder.staffName.setText(empName);
				if (!ViewUtils.isBlank(staffMember.getImagePath())) {
					String locationUrl = staffMember.getImagePath();
					// The image path's first character is dropped before it is appended to the
					// base URL; for example, a leading slash is removed so it does not follow the
					// base URL's own.
					String imagePath = RwsHttpClient.getRwsUrl(context) + locationUrl.substring(1);
					if (rowProgress != null) {
						rowProgress.setVisibility(View.INVISIBLE);
					}
					// A null authenticated request falls back to the gender-based default picture
					// without loading anything.
					com.bumptech.glide.load.model.GlideUrl imageRequest = TimeUtils.buildAuthenticatedRequest(imagePath, context);
					if (imageRequest != null) {
						Glide.with(context).load(imageRequest).asBitmap().centerCrop().into(new com.bumptech.glide.request.target.BitmapImageViewTarget(profileView) {
							@Override
							protected void setResource(Bitmap bitmap) {

								// On success the bitmap is drawn as a circle and the progress bar
								// is removed; a null bitmap gets the default picture for gender M,
								// F or anything else.
								if (bitmap != null) {
									profileView.setImageDrawable(null);
									profileView.setImageResource(android.R.color.transparent);
									RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
									circularBitmapDrawable.setCircular(true);
									profileView.setImageDrawable(circularBitmapDrawable);
									if (rowProgress != null) {
										rowProgress.setVisibility(View.GONE);
									}

								} else {
									if("M".equals(member.getGender()))
										profileView.setImageResource(R.drawable.ess_default_profile_male);
									else if("F".equals(member.getGender()))
										profileView.setImageResource(R.drawable.ess_default_profile_female);
									else
										profileView.setImageResource(R.drawable.ess_circular_image);
								}

							}
						});
					} else {

						if("M".equals(staffMember.getGender()))
							holder.profilePic.setImageResource(R.drawable.ess_default_profile_male);
						else if("F".equals(staffMember.getGender()))
							holder.profilePic.setImageResource(R.drawable.ess_default_profile_female);
						else
							holder.profilePic.setImageResource(R.drawable.ess_circular_image);
					}
				}
				else if("M".equals(staffMember.getGender()))
					holder.profilePic.setImageResource(R.drawable.ess_default_profile_male);
				else if("F".equals(staffMember.getGender()))
					holder.profilePic.setImageResource(R.drawable.ess_default_profile_female);
				else
					holder.profilePic.setImageResource(R.drawable.ess_circular_image);

			}else {
				// Without a matched employee, the row keeps the request's own staff name when it
				// has one and shows the generic circular image.
				if (!ViewUtils.isBlank(shiftRequest.getStaffName())) {
					holder.staffName.setText(shiftRequest.getStaffName());
				}
				if (holder.progressBar != null) {
					holder.progressBar.setVisibility(View.INVISIBLE);
				}

				holder.profilePic.setImageResource(R.drawable.ess_circular_image);

			}

			try {
				SimpleDateFormat input = new SimpleDateFormat("yyyyMMdd",Locale.getDefault());
				// The numeric date is turned into text and parsed as yyyyMMdd; a parse failure is
				// logged and leaves the date-time text unset.
				Date requestdate = input.parse(shiftRequest.getDate()+"");

				SimpleDateFormat output = new SimpleDateFormat(AppState.dateFormatWeekdayMonthDay,Locale.getDefault());

				String dateString = output.format(requestdate);

				int endShift;

				// Extra-work rows carry an explicit end time; other rows derive it from start plus
				// duration.
				if(shiftRequest.getRequestType().equals("EW")){
					endShift = shiftRequest.getEndTime();
				}else{
					endShift = shiftRequest.getStartTime() + shiftRequest.getDuration();
				}
				// Ends past 1440 wrap once; for example, start 1320 plus duration 180 gives 1500,
				// which is passed on as 60, while exactly 1440 is left as it is.
				if(endShift > 1440){
					endShift = endShift - 1440;
				}
				dateString += "  " + TimeUtils.formatTimeRange(shiftRequest.getStartTime(),endShift,context);

				holder.dateTime.setText(dateString);

			} catch (ParseException e) {

				e.printStackTrace(); //NOPMD
				EssLog.infoException(TAG, e);
			}
		} catch (Exception e) {
			EssLog.warnException(TAG, e);
		}
	}

	@Override
	public int getItemCount() {
		return shiftRequests.size();
	}



	/**
	 * Holds the views of one header or request row; any view id missing from the inflated layout
	 * leaves its field null.
	 */
	class ShiftRequestViewHolder extends RecyclerView.ViewHolder {

		ImageView typeIcon;
		TextView title;
		TextView dateTime;
		TextView unitName;
		TextView staffName;
		ImageView responseCheck;
		ImageView profilePic;
		ProgressBar progressBar;

		public ShiftRequestViewHolder(View itemView) {
			super(itemView);

			try {
				title = itemView.findViewById(R.id.TV_sch_day);
				typeIcon = itemView.findViewById(R.id.shift_request_type_view);
				dateTime = itemView.findViewById(R.id.date_time_TV);
				unitName = itemView.findViewById(R.id.unit_TV);
				staffName = itemView.findViewById(R.id.staff_name_TV);
				responseCheck = itemView.findViewById(R.id.response_check);
				profilePic = itemView.findViewById(R.id.profile_pic);
				// Each holder keeps its own progressBar view.
				progressBar = itemView.findViewById(R.id.profile_pic_pb);
				// Header rows ignore taps; request rows open ESSMainOtherShiftRequest with the
				// request, the week start date, and isSharable set when unitInfoMap is non-empty.
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The position is read at click time, so the map lookup follows the row's
						// current place in the adapter.
						final int pos = getAdapterPosition();
						ShiftRequest shiftReq = shiftRequests.get(pos);
						if (!shiftReq.isHeader()) {
							// For swaps, the check mark decides the flags. Visible means awaiting
							// approval with withdraw; hidden means assign me. These flags are
							// adapter fields; other request types send all four as false.
							if ("SW".equals(shiftReq.getRequestType())) {
								Intent myIntent = new Intent(context, ESSMainOtherShiftRequest.class);
								// A visible check mark sends awaiting-approval with withdraw; a
								// hidden one sends assign-me; loggedInUserRequested is always
								// false for swaps.
								if (responseCheck.getVisibility() == View.VISIBLE) {
									awaitingApp = true;
									assignMe = false;
									decline = false;
									withdraw = true;
								} else {
									assignMe = true;
									decline = false;
									awaitingApp = false;
									withdraw = false;
								}
								myIntent.putExtra("assign_me", assignMe);
								myIntent.putExtra("withdraw", withdraw);
								myIntent.putExtra("decline", decline);
								myIntent.putExtra("isAwaitingApp", awaitingApp);
								myIntent.putExtra("loggedInUserRequested", false);
								myIntent.putExtra("weekStartDate", weekStartDate);
								if (shiftReq != null)
									myIntent.putExtra("shiftTask", shiftReq);
								myIntent.putExtra("isSharable", (unitInfoMap != null && unitInfoMap.size() > 0));
								((Activity) context).startActivity(myIntent);

								((Activity) context).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
							} else {
								// Non-swap rows send all four action flags as false;
								// loggedInUserRequested is true only when the response's staff id
								// equals the request's user id.
								Intent myIntent = new Intent(context, ESSMainOtherShiftRequest.class);
								myIntent.putExtra("assign_me", false);
								myIntent.putExtra("withdraw", false);
								myIntent.putExtra("decline", false);
								myIntent.putExtra("isAwaitingApp", false);
								if (shiftReq.getResponse() != null) {
									if (shiftReq.getUserId() == shiftReq.getResponse().getStaffId()) {
										myIntent.putExtra("loggedInUserRequested", true);
									} else {
										myIntent.putExtra("loggedInUserRequested", false);
									}
								} else {
									myIntent.putExtra("loggedInUserRequested", false);
								}

								myIntent.putExtra("weekStartDate", weekStartDate);
								if (shiftReq != null)
									myIntent.putExtra("shiftTask", shiftReq);
								myIntent.putExtra("isSharable", (unitInfoMap != null && unitInfoMap.size() > 0));
								// The context must be an Activity, since it is cast for the slide
								// transition that follows.
								context.startActivity(myIntent);

								((Activity) context).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
							}
						}
					}
				});
			} catch (Exception e) {
				EssLog.infoException(TAG, e);
			}
		}
	}
}
