/*
 * Renders a flat list of maps as a RecyclerView with three row kinds: department headers,
 * staff-group sub-headers and associate rows, chosen from each map's IS_HEADER and IS_SUB_HEADER
 * flags. Associate rows show the name and a circular profile photo fetched with Glide, falling
 * back to a default image chosen by gender. They also show each shift's time range with midnight
 * and day-flip icons, unit or release text, and time-off details. These come from the map's
 * PROFILE_DATA, SHIFT_DATA and DAY_INFO_DATA entries and from shared AppState values. getFilter
 * narrows the displayed items by associate name, always starting from the copy taken at
 * construction, and publishResults swaps the list and rebinds everything.
 */
package com.valmeza.android.rws.ess.storeschedule.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.helpers.ConfigParser;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.model.AddressRecord;
import com.valmeza.android.rws.ess.model.AssociateDetails;
import com.valmeza.android.rws.ess.model.ChapterSection;
import com.valmeza.android.rws.ess.model.DayStatus;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.RwsHttpClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class StoreScheduleAdapter extends RecyclerView.Adapter implements Filterable {

	/**
	 * One holder type serves all three layouts. Views missing from a given layout come back null,
	 * and only the views used by that row kind are touched while binding.
	 */
	public class ScheduleViewHolder extends RecyclerView.ViewHolder {
		TextView deptText;
		TextView staffGroupText;
		TextView associateText;
		TextView scheduleText;
		TextView timeOffText;
		public ImageView profileImage;
		LinearLayout scheduleDataContainer;
		ImageView dayFlipImage;
		ImageView nonHomeImage;

		public ScheduleViewHolder(View itemView) {
			super(itemView);
			deptText = (TextView) itemView.findViewById(R.id.TV_dept);
			staffGroupText = (TextView) itemView.findViewById(R.id.TV_staff_group);
			associateText = (TextView) itemView.findViewById(R.id.TV_associate);
			scheduleText = (TextView) itemView.findViewById(R.id.TV_schedule);
			timeOffText = (TextView) itemView.findViewById(R.id.TV_time_off);
			profileImage = (ImageView) itemView.findViewById(R.id.IV_profile);
			scheduleDataContainer = (LinearLayout) itemView.findViewById(R.id.LL_schedule_data);
			dayFlipImage = (ImageView) itemView.findViewById(R.id.dayFlipIV);
			nonHomeImage = (ImageView) itemView.findViewById(R.id.IV_non_home);
		}
	}

	private static final String TAG = "$" + StoreScheduleAdapter.class.getSimpleName() + "$";

	private LayoutInflater inflater;
	private Context context;
	/**
	 * The list currently displayed; the filter replaces it, and getItemViewType, bindViewHolder
	 * and getItemCount all read it.
	 */
	private List<Map<String, Object>> items;
	/**
	 * A copy of the list passed in at construction that the filter never changes, so each new
	 * search string filters the full set rather than the previous result.
	 */
	private List<Map<String, Object>> filteredItems;

	public StoreScheduleAdapter(Context context, List<Map<String, Object>> objects) {

		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = objects;
		this.filteredItems = new ArrayList<Map<String, Object>>(objects);

	}

	/**
	 * Returns 0 for a header, 1 for a sub-header and 2 for an associate row. Both flags must be
	 * present as Booleans in each map, because unboxing a missing value throws. For example,
	 * IS_HEADER false with IS_SUB_HEADER true gives 1.
	 */
	@Override
	public int getItemViewType(int position) {

		int returnVal = 0;

		if ((Boolean) items.get(position).get("IS_HEADER")) {
			returnVal = 0;
		} else if ((Boolean) items.get(position).get("IS_SUB_HEADER")) {
			returnVal = 1;
		} else if (!(Boolean) items.get(position).get("IS_SUB_HEADER") && !(Boolean) items.get(position).get("IS_HEADER")) {
			returnVal = 2;
		}
		return returnVal;
	}

	@Override
	@NonNull
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return this.createScheduleViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		this.bindViewHolder((ScheduleViewHolder) holder, position);
	}

	@NonNull
	public ScheduleViewHolder createScheduleViewHolder(@NonNull ViewGroup parent, int viewType) {

		View v = null;
		
		// The case numbers must match the codes returned by getItemViewType, or the holder is
		// built from a null view.
		switch (viewType) {
		case 0:
			v = inflater.inflate(R.layout.ess_store_schedule_hdr, parent, false);
			break;
		case 1:
			v = inflater.inflate(R.layout.ess_store_schedule_sub_hdr, parent, false);
			break;
		case 2:
			v = inflater.inflate(R.layout.ess_store_schedule_list_item, parent, false);
			break;
		}
		
		return new ScheduleViewHolder(v);
	}

	public void bindViewHolder(@NonNull ScheduleViewHolder holder, int position) {

		try {
			int viewType = getItemViewType(position);
			Map<String, Object> obj = items.get(position);

			switch (viewType) {
			case 0:
				// Headers carry only a department id, which ConfigParser turns into the name
				// shown.
				String dept = (String) obj.get("DEPT_ID");//return Dept ID
				String deptName = ConfigParser.getDepartmentName(dept);
				holder.deptText.setText(deptName);
				break;
			case 1:
				String staffGrp = (String) obj.get("STAFF_GROUP_ID");
				String staffGrpName = ConfigParser.getStaffGroupName(staffGrp);
				holder.staffGroupText.setText(staffGrpName);
				break;
			case 2:
				String use24HrValue = AppState.properties.getProperty(context.getString(R.string.USE_24HR_FMT));
				boolean use24HrFmt = "Y".equals(use24HrValue);

				AssociateDetails profile = (AssociateDetails) obj.get("PROFILE_DATA");
				ArrayList<ChapterSection> shiftList = (ArrayList<ChapterSection>) obj.get("SHIFT_DATA");
				// Cast to primitive boolean, so a map without these keys throws here, and the
				// outer catch leaves the row partly bound.
				boolean isScheduled = (boolean) obj.get("SCHEDULED");
				boolean isNotScheduled = (boolean) obj.get("NOT_SCHEDULED");
				DayStatus dayInfo = (DayStatus) obj.get("DAY_INFO_DATA");
				// The signed-in associate's home unit, read from
				// associateBasicDetailsBO.homeUnitId in the cached JSON. It stays empty when the
				// cache or key is missing, and it is compared with profile and shift units below.
				String defUnit = "";
				try {
					if (AppState.jsonCache != null && AppState.jsonCache.has("associateBasicDetailsBO"))
						defUnit = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("homeUnitId");
				} catch (JSONException e) {
					EssLog.infoException(TAG, e);
				}

				holder.associateText.setText(profile.getName());

				// The photo path loses its first slash so it joins the base URL, and a null
				// request falls through to the gender default: "F" female, "M" male, anything else
				// the generic circle.
				if (!ViewUtils.isBlank(profile.getPhotoPath())) {
					com.bumptech.glide.load.model.GlideUrl url = TimeUtils.buildAuthenticatedRequest(
							RwsHttpClient.getRwsUrl(context) + profile.getPhotoPath().replaceFirst("\\/", ""), context);
					if (url != null) {
						// The loaded bitmap is centre-cropped and wrapped in a circular drawable.
						// A null bitmap gets the same gender default as the other branches.
						Glide.with(context).load(url).asBitmap().centerCrop().into(new com.bumptech.glide.request.target.BitmapImageViewTarget(holder.profileImage) {
							@Override
							protected void setResource(Bitmap resource) {
								if (resource != null) {

									holder.profileImage.setImageDrawable(null);
									holder.profileImage.setImageResource(android.R.color.transparent);
									RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(),
											resource);
									circularBitmapDrawable.setCircular(true);
									holder.profileImage.setImageDrawable(circularBitmapDrawable);

								} else {
									if ("F".equals(profile.getGender())) {
										holder.profileImage.setImageResource(R.drawable.ess_default_profile_female);
									} else if ("M".equals(profile.getGender())) {
										holder.profileImage.setImageResource(R.drawable.ess_default_profile_male);
									} else {
										holder.profileImage.setImageResource(R.drawable.ess_circular_image);
									}

								}
							}
						});
					} else {
						if ("F".equals(profile.getGender())) {
							holder.profileImage.setImageResource(R.drawable.ess_default_profile_female);
						} else if ("M".equals(profile.getGender())) {
							holder.profileImage.setImageResource(R.drawable.ess_default_profile_male);
						} else {
							holder.profileImage.setImageResource(R.drawable.ess_circular_image);
						}
					}

				} else {
					if ("F".equals(profile.getGender())) {
						holder.profileImage.setImageResource(R.drawable.ess_default_profile_female);
					} else if ("M".equals(profile.getGender())) {
						holder.profileImage.setImageResource(R.drawable.ess_default_profile_male);
					} else {
						holder.profileImage.setImageResource(R.drawable.ess_circular_image);
					}
				}
				String text;
				if (dayInfo != null) {

					// The non-home icon needs three things: a NON_HOME flag (matched
					// case-insensitively), a non-blank profile home unit, and a home unit that
					// differs from defUnit.
					if (dayInfo.getStatusFlags().toUpperCase().contains("NON_HOME")) {
						if (!ViewUtils.isBlank(profile.getHomeUnitId())) {
							if (!defUnit.equals(profile.getHomeUnitId())) {
								holder.nonHomeImage.setVisibility(View.VISIBLE);
							} else {
								holder.nonHomeImage.setVisibility(View.GONE);
							}

						} else {
							holder.nonHomeImage.setVisibility(View.GONE);
						}
					} else {
						holder.nonHomeImage.setVisibility(View.GONE);
					}

					// A day off shows only the day-off text, hiding both the shift container and
					// the time-off line.
					if (dayInfo.getDayType().equals("DAYOFF")) {
						holder.scheduleText.setText(context.getString(R.string.ess_day_off));

						holder.timeOffText.setVisibility(View.GONE);
						holder.scheduleDataContainer.setVisibility(View.GONE);
						holder.scheduleText.setVisibility(View.VISIBLE);

					} else {

						// Passes the profile's home unit to getReleaseText. Its result is also the
						// fallback wording for shifts that have no usable time.
						text = getReleaseText(dayInfo, profile.getHomeUnitId());

						// Each shift inflates a row and appends it to the container without
						// clearing it first. setIsRecyclable(false) at the end keeps such holders
						// from being rebound to another position.
						if (shiftList != null && !shiftList.isEmpty()) {

							holder.scheduleDataContainer.setVisibility(View.VISIBLE);
							holder.scheduleText.setVisibility(View.GONE);
							for (int i = 0; i < shiftList.size(); i++) {
								ChapterSection record = shiftList.get(i);
								View v = inflater.inflate(R.layout.ess_store_schedule_data_item, null);
								TextView timingsText = (TextView) v.findViewById(R.id.TV_schedule_timings);
								TextView unitText = (TextView) v.findViewById(R.id.TV_schedule_unit);
								ImageView midNightImage = (ImageView) v.findViewById(R.id.IV_mid_night);
								timingsText.setVisibility(View.VISIBLE);
								if (record != null) {

									// get the no of tables and lines
									int tableCount = record.getTableCount();
									int lineCount = record.getLineCount();
									if (tableCount != 0) {
										if (lineCount != 0) {
											int endTime = record.getEndPage() + record.getLineCount();
											// An end past 1440 minutes crosses midnight and is
											// wrapped back. For example, a start of 1320 plus 180
											// gives 1500, which becomes 60, so the range runs from
											// 1320 to 60 with the midnight icon shown.
											if (endTime > 1440) {
												// for midnight shift removing 24 hrs from end time and showing
												// mid night icon
												midNightImage.setVisibility(View.VISIBLE);
												endTime = endTime - 24 * 60;
											} else {
												midNightImage.setVisibility(View.GONE);
											}
											timingsText.setText(TimeUtils.formatTimeRange(record.getEndPage(), endTime, context));
											// The day-flip icon is set visible when the shift
											// starts before the configured day start. Nothing in
											// this loop sets it back to GONE.
											if (AppState.dayStartMinutes != 0 && record.getEndPage() < AppState.dayStartMinutes) {
												holder.dayFlipImage.setVisibility(View.VISIBLE);
											}
											// On a released day the unit line shows the release
											// text. Otherwise it shows the shift's unit from
											// getSourceUrl(), but only when that unit differs from
											// defUnit.
											if (dayInfo.getStatusFlags().contains("EXCLUSIVE_RELEASE") || dayInfo.getStatusFlags().contains("RELEASED_FROM")) {
												if (!ViewUtils.isBlank(text)) {
													unitText.setText(text);
													unitText.setVisibility(View.VISIBLE);
												} else {
													unitText.setVisibility(View.GONE);
												}
											} else {
												if (!ViewUtils.isBlank(record.getSourceUrl())) {
													if (!defUnit.equals(record.getSourceUrl())) {
														unitText.setText(record.getSourceUrl());
														unitText.setVisibility(View.VISIBLE);
													} else {
														unitText.setVisibility(View.GONE);
													}
												} else {
													unitText.setVisibility(View.GONE);
												}
											}
										} else {
											// Without a duration the row shows the release text if
											// there is one, else the not-scheduled string. The two
											// branches below follow the same rule.
											if (!ViewUtils.isBlank(text)) {
												timingsText.setText(text);
											} else {
												timingsText.setText(context.getString(R.string.ess_not_scheduled));
											}
										}

									} else {
										if (!ViewUtils.isBlank(text)) {
											timingsText.setText(text);
										} else {
											timingsText.setText(context.getString(R.string.ess_not_scheduled));
										}
									}
								} else {
									if (!ViewUtils.isBlank(text)) {
										timingsText.setText(text);
									} else {
										timingsText.setText(context.getString(R.string.ess_not_scheduled));
									}
								}
								holder.scheduleDataContainer.addView(v);
							}
						} else {
							// With no shifts, the single schedule text shows the release text or
							// not-scheduled in place of the shift rows.
							holder.scheduleDataContainer.setVisibility(View.GONE);
							holder.scheduleText.setVisibility(View.VISIBLE);
							if (!ViewUtils.isBlank(text)) {
								holder.scheduleText.setText(text);
							} else {
								holder.scheduleText.setText(context.getString(R.string.ess_not_scheduled));
							}
						}

						// Time off shows the reason looked up under request type "TO" and a range
						// from start to start plus duration. For example, 540 with 240 gives 540
						// to 780; unlike shifts, this end is not wrapped past 1440.
						if (dayInfo.getDayType().equals("TIMEOFF")) {
							if (dayInfo.getTimeOff() != null) {
								holder.timeOffText.setVisibility(View.VISIBLE);
								String reason = ConfigParser.getRequestTypeDescription("TO", dayInfo.getTimeOff().getReasonCode());
								int endTime = dayInfo.getTimeOff().getStartTime() + dayInfo.getTimeOff().getDuration();
								String time = context.getString(R.string.ess_time_off_app_from) + " "
										+ TimeUtils.formatTimeRange(dayInfo.getTimeOff().getStartTime(), endTime, context);
								holder.timeOffText.setText(reason + " " + time);
							} else {
								holder.timeOffText.setVisibility(View.GONE);
							}
						} else {
							holder.timeOffText.setVisibility(View.GONE);
						}
					}
				} else {
					// Without day info there is no non-home icon, no release text and no time-off
					// line. Shift units are still compared against defUnit.
					holder.nonHomeImage.setVisibility(View.GONE);
					if (shiftList != null && !shiftList.isEmpty()) {

						holder.scheduleDataContainer.setVisibility(View.VISIBLE);
						holder.scheduleText.setVisibility(View.GONE);
						for (int i = 0; i < shiftList.size(); i++) {
							ChapterSection record = shiftList.get(i);
							View v = inflater.inflate(R.layout.ess_store_schedule_data_item, null);
							TextView timingsText = (TextView) v.findViewById(R.id.TV_schedule_timings);
							TextView unitText = (TextView) v.findViewById(R.id.TV_schedule_unit);
							ImageView midNightImage = (ImageView) v.findViewById(R.id.IV_mid_night);
							timingsText.setVisibility(View.VISIBLE);
							if (record != null) {

								// get the no of tables and lines
								int tableCount = record.getTableCount();
								int lineCount = record.getLineCount();
								if (tableCount != 0) {
									if (lineCount != 0) {
										int endTime = record.getEndPage() + record.getLineCount();
										if (endTime > 1440) {
											// for midnight shift removing 24 hrs from end time and showing mid night
											// icon
											midNightImage.setVisibility(View.VISIBLE);
											endTime = endTime - 24 * 60;

										} else {
											midNightImage.setVisibility(View.GONE);
										}
										timingsText.setText(TimeUtils.formatTimeRange(record.getEndPage(), endTime, context));
										if (AppState.dayStartMinutes != 0 && record.getEndPage() < AppState.dayStartMinutes) {
											holder.dayFlipImage.setVisibility(View.VISIBLE);
										}
										if (!ViewUtils.isBlank(record.getSourceUrl())) {
											if (!defUnit.equals(record.getSourceUrl())) {
												unitText.setText(record.getSourceUrl());
												unitText.setVisibility(View.VISIBLE);
											} else {
												unitText.setVisibility(View.GONE);
											}
										} else {
											unitText.setVisibility(View.GONE);
										}
									} else {
										timingsText.setText(context.getString(R.string.ess_not_scheduled));
									}

								} else {
									timingsText.setText(context.getString(R.string.ess_not_scheduled));
								}
							} else {
								timingsText.setText(context.getString(R.string.ess_not_scheduled));
							}
							holder.scheduleDataContainer.addView(v);
						}

					} else {
						holder.scheduleText.setText(context.getString(R.string.ess_not_scheduled));
						holder.scheduleDataContainer.setVisibility(View.GONE);
						holder.scheduleText.setVisibility(View.VISIBLE);
					}
					holder.timeOffText.setVisibility(View.GONE);
				}
				// With no configured day start, the day-flip icon is always hidden, undoing any
				// earlier setting.
				if (AppState.dayStartMinutes == 0) {
					holder.dayFlipImage.setVisibility(View.GONE);
				}

				break;
			}
			// Marks every bound holder, headers included, as not to be recycled, so appended shift
			// rows never appear under another associate.
			holder.setIsRecyclable(false);
		} catch (Exception e) {
			EssLog.infoException(TAG, e);
		}
	}

	/**
	 * EXCLUSIVE_RELEASE is checked first. More than one released unit gives the release-to-store
	 * text, and exactly one gives release-to plus that unit's street. RELEASED_FROM with any
	 * released units gives release-from plus the passed unit. Otherwise, or on any exception, the
	 * result is the empty string. These flag checks are case-sensitive, unlike the NON_HOME check.
	 */
	private String getReleaseText(DayStatus dayInfo, String defUnit) {
		String text = "";
		try {
			if (dayInfo.getStatusFlags().contains("EXCLUSIVE_RELEASE")) {

				if (!ViewUtils.isEmptyList(dayInfo.getReleasedUnits())) {
					if (dayInfo.getReleasedUnits().size() > 1) {
						text = context.getString(R.string.ess_release_to_store);

					} else {
						text = (context.getString(R.string.ess_release_to)) + " "
								+ dayInfo.getReleasedUnits().get(0).getStreet();

					}
				}
			} else if (dayInfo.getStatusFlags().contains("RELEASED_FROM")) {
				if (!ViewUtils.isEmptyList(dayInfo.getReleasedUnits())) {
					text = (context.getString(R.string.ess_release_from)) + " " + defUnit;
				}
			}

		} catch (Exception e) {
			EssLog.infoException(TAG, e);
		}
		return text;

	}

	@Override
	public Filter getFilter() {
		// Each call builds a new Filter. Its results are computed in performFiltering and applied
		// in publishResults.
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				try {
					ArrayList<Map<String, Object>> filteredList = new ArrayList<Map<String, Object>>(0);
					// An empty or null constraint restores the whole original set.
					if (constraint == null || constraint.length() == 0) {
						// The result is the filteredItems list itself rather than a copy, so the
						// displayed list and the original share one instance.
						results.count = filteredItems.size();
						results.values = filteredItems;
					} else {

						// Maps without PROFILE_DATA, such as headers and sub-headers, are always
						// kept, even when every associate under them is dropped. Associates are
						// kept when their name contains the constraint ignoring case, so "ann"
						// keeps "Joanne".
						for (Map<String, Object> obj : filteredItems) {
							if (obj.containsKey("PROFILE_DATA")) {
								AssociateDetails profile = (AssociateDetails) obj.get("PROFILE_DATA");
								if (profile.getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
									filteredList.add(obj);
								}
							} else {
								filteredList.add(obj);
							}
						}

						results.count = filteredList.size();
						results.values = filteredList;
					}
				} catch (Exception e) {
					EssLog.infoException(TAG, e);
				}
				// If filtering throws, results.values stays null, and publishResults turns that
				// into an empty list.
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {

				try {

					// Replaces the displayed list. A null or empty result becomes a fresh empty
					// list, so getItemCount and the other readers of items keep working.
					items = (ArrayList<Map<String, Object>>) results.values;

					if (ViewUtils.isEmptyList(items)) {
						items = new ArrayList<Map<String, Object>>(0);
					}
					// A full rebind, since the new list can differ at any position.
					notifyDataSetChanged();
				} catch (Exception e) {
					EssLog.infoException(TAG, e);
				}
			}
		};
	}

	@Override
	public int getItemCount() {
		// Counts the current, possibly filtered, list rather than the original copy.
		return items.size();
	}

}
