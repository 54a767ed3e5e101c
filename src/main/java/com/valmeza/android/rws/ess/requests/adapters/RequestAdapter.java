/*
 * Turns a list of leave requests into rows for a list: section headers, day-off ("D"), time-off
 * ("T") and availability ("A") entries. All display data is built ahead of time in the
 * constructor. buildInfo sends each request to a per-type builder that produces a BaseInfo
 * subclass and then adds a pay-category label from the cached JSON. getView reads the prepared
 * info by position and chooses a layout from its active flag and its code. Each status is mapped
 * to a theme attribute, which is resolved to the status icon only when the row is drawn.
 */
package com.valmeza.android.rws.ess.requests.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.helpers.ConfigParser;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.model.LeaveRequest;
import com.valmeza.android.rws.ess.model2.BaseInfo;
import com.valmeza.android.rws.ess.model2.CarrierInfo;
import com.valmeza.android.rws.ess.model2.ItemInfo;
import com.valmeza.android.rws.ess.model2.StateInfo;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestAdapter extends ArrayAdapter<LeaveRequest> {

	private static final String TAG = "$" + RequestAdapter.class.getSimpleName() + "$";

	private Context context;
	/**
	 * The map is filled only in the constructor, keyed by list index, so it reflects the list as
	 * it was at that time.
	 */
	private final HashMap<Integer, BaseInfo> infoByPosition = new HashMap<>();

	public RequestAdapter(Context context, int textViewResourceId, List<LeaveRequest> objects)
	{
		super(context, textViewResourceId, objects);

		this.context = context;

		// A non-numeric start or end minute in a time-off request throws from buildItem and is not
		// caught anywhere on this path, so the adapter is not constructed.
		for (int i = 0; i < objects.size(); i++)
		{
			infoByPosition.put(i, buildInfo(objects.get(i)));
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// This blank view is what gets returned when the info matches no branch, for example a
		// request of an unknown type. Recycled views are never reused, and each call inflates a
		// new row.
		View rowView = new View(context);
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		BaseInfo b_Info = infoByPosition.get(position);
		// Headers are checked first because their code holds the header title instead of a type
		// letter.
		if (b_Info.isActive())
		{
			rowView = mInflater.inflate(R.layout.ess_req_sub_hdr, parent, false);
			((TextView) rowView.findViewById(R.id.tv_req_sub_hdr)).setText(b_Info.getCode());
		}
		else if ("D".equals(b_Info.getCode()))
		{
			CarrierInfo dO_Req = (CarrierInfo) b_Info;
			// The stored id is a theme attribute. obtainStyledAttributes resolves it to the
			// current theme's drawable, and the TypedArray is recycled after the first entry is
			// read.
			int[] attr = new int[] { dO_Req.getCarrierId() };
			rowView = mInflater.inflate(R.layout.ess_request_list_item, parent, false);
			TypedArray ta = getContext().getTheme().obtainStyledAttributes(attr);
			rowView.findViewById(R.id.iv_req_status).setBackground(ta.getDrawable(0));
			ta.recycle();
			((TextView) rowView.findViewById(R.id.tv_request_date)).setText(dO_Req.getCarrierName());
			((TextView) rowView.findViewById(R.id.tv_request_reason)).setText(b_Info.getLabel());
		}
		else if ("T".equals(b_Info.getCode()))
		{
			ItemInfo tO_Req = (ItemInfo) b_Info;
			int[] attr = new int[] { tO_Req.getItemId() };
			rowView = mInflater.inflate(R.layout.ess_request_list_item, parent, false);
			TypedArray ta = getContext().getTheme().obtainStyledAttributes(attr);
			rowView.findViewById(R.id.iv_req_status).setBackground(ta.getDrawable(0));
			ta.recycle();
			((TextView) rowView.findViewById(R.id.tv_request_date)).setText(tO_Req.getItemName());
			((TextView) rowView.findViewById(R.id.tv_off_time)).setText(tO_Req.getItemDesc());
			((TextView) rowView.findViewById(R.id.tv_request_reason)).setText(b_Info.getLabel());
		}
		else if ("A".equals(b_Info.getCode()))
		{
			StateInfo a_Req = (StateInfo) b_Info;
			int[] attr = new int[] { a_Req.getStateId() };
			rowView = mInflater.inflate(R.layout.ess_request_list_item, parent, false);
			TypedArray ta = getContext().getTheme().obtainStyledAttributes(attr);
			rowView.findViewById(R.id.iv_req_status).setBackground(ta.getDrawable(0));
			ta.recycle();
			((TextView) rowView.findViewById(R.id.tv_request_date)).setText(a_Req.getStateCode());
			((TextView) rowView.findViewById(R.id.tv_off_time)).setText(a_Req.getStateName());
		}

		return rowView;
	}

	private BaseInfo buildInfo(LeaveRequest request)
	{

		// A request that is not a header and whose type is none of "D", "T" or "A" keeps this
		// plain BaseInfo with no code, so getView shows a blank row for it.
		BaseInfo b_Info = new BaseInfo();
		if (request.isHeader())
		{
			b_Info = buildHeader(request);
		}
		else if ("D".equals(request.getType()))
		{
			b_Info = buildCarrier(request);
		}
		else if ("T".equals(request.getType()))
		{
			b_Info = buildItem(request);
		}
		else if ("A".equals(request.getType()))
		{
			b_Info = buildState(request);
		}
		// Headers also receive a label here. A missing pay-category key makes getString throw, and
		// the label is then left unset.
		try
		{
			JSONObject payCateg = AppState.jsonCache.getJSONObject("payCategoryDescriptionMap");
			String categDescr = payCateg.getString(request.getPayCategory());
			b_Info.setLabel(categDescr);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return b_Info;
	}

	private BaseInfo buildHeader(LeaveRequest request)
	{
		BaseInfo b_Info = new BaseInfo();
		b_Info.setActive(true);

		if ("T".equals(request.getType()))
		{
			// A configured request type under "TO", "DO" or "AB" replaces the built-in header
			// text. A blank value falls back to the string resource.
			String sType = ConfigParser.getRequestType("TO");
			if (!ViewUtils.isBlank(sType))
			{
				b_Info.setCode(sType);
			}
			else
			{
				b_Info.setCode(context.getString(R.string.ess_time_off_hdr));
			}
		}
		else if ("D".equals(request.getType()))
		{
			String sType = ConfigParser.getRequestType("DO");
			if (!ViewUtils.isBlank(sType))
			{
				b_Info.setCode(sType);
			}
			else
			{
				b_Info.setCode(context.getString(R.string.ess_day_off_hdr1));
			}
		}
		else if ("A".equals(request.getType()))
		{
			String sType = ConfigParser.getRequestType("AB");
			if (!ViewUtils.isBlank(sType))
			{
				b_Info.setCode(sType);
			}
			else
			{
				b_Info.setCode(context.getString(R.string.ess_avail_hdr));
			}
		}
		return b_Info;
	}

	private CarrierInfo buildCarrier(LeaveRequest dO_Req)
	{

		CarrierInfo dO_Info = new CarrierInfo();
		String dateTime = "";

		// A multi-day request shows "start - end", and a single-day request shows only its start
		// date.
		if (!dO_Req.getEndDate().equals(dO_Req.getStartDate()))
		{
			dateTime = dO_Req.getStartDate() + " - " + dO_Req.getEndDate();
		}
		else
		{
			dateTime = dO_Req.getStartDate();
		}

		// Any status other than those listed below keeps the pending icon. For day-off requests,
		// both "D" and "E" map to declined.
		int iResId = R.attr.ess_img_pending;
		if ("A".equals(dO_Req.getStatus()))
		{
			iResId = R.attr.ess_img_approved;
		}
		else if ("D".equals(dO_Req.getStatus()) || "E".equals(dO_Req.getStatus()))
		{
			iResId = R.attr.ess_img_declined;
		}
		else if ("R".equals(dO_Req.getStatus()))
		{
			iResId = R.attr.ess_img_pending;
		}
		else if ("C".equals(dO_Req.getStatus()))
		{
			iResId = R.attr.ess_img_cancelled;
		}

		dO_Info.setCarrierId(iResId);
		dO_Info.setActive(false);
		dO_Info.setCode("D");
		dO_Info.setCarrierName(dateTime);

		return dO_Info;
	}

	private ItemInfo buildItem(LeaveRequest to_Req)
	{

		ItemInfo to_Info = new ItemInfo();

		// Here only "D" maps to declined, so an "E" status stays pending.
		int iResId = R.attr.ess_img_pending;
		if ("A".equals(to_Req.getStatus()))
		{
			iResId = R.attr.ess_img_approved;
		}
		else if ("D".equals(to_Req.getStatus()))
		{
			iResId = R.attr.ess_img_declined;
		}
		else if ("R".equals(to_Req.getStatus()))
		{
			iResId = R.attr.ess_img_pending;
		}
		else if ("C".equals(to_Req.getStatus()))
		{
			iResId = R.attr.ess_img_cancelled;
		}

		to_Info.setActive(false);
		to_Info.setCode("T");
		to_Info.setItemId(iResId);
		to_Info.setItemName(to_Req.getStartDate());

		// Minutes are counted from midnight. An end time past one day is wrapped back by 1440, so
		// 1500 is shown as 60, that is 1:00. An end time of exactly 1440 is not reduced.
		String startTime = TimeUtils.formatMinutes(Integer.parseInt(to_Req.getStartMinutes()), context);
		int endMin = Integer.parseInt(to_Req.getEndMinutes());
		if (endMin > 24 * 60)
		{
			endMin -= 24 * 60;
		}
		String endTime = TimeUtils.formatMinutes(endMin, context);
		to_Info.setItemDesc(startTime + " - " + endTime);

		return to_Info;
	}

	private StateInfo buildState(LeaveRequest a_Req)
	{

		StateInfo s_Info = new StateInfo();

		Date date = null;
		try
		{
			// An unparseable start date is logged, and the raw start string is shown in place of
			// the weekday-month-day form.
			date = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(a_Req.getStartDate());
		}
		catch (ParseException e)
		{
			EssLog.infoException(TAG, e);
		}
		String dateTime = date != null
				? new SimpleDateFormat(AppState.dateFormatWeekdayMonthDay, Locale.getDefault()).format(date)
				: a_Req.getStartDate();

		int iResId = R.attr.ess_img_pending;
		String availType = null;
		if ("A".equals(a_Req.getStatus()))
		{
			iResId = R.attr.ess_img_approved;
		}
		else if ("D".equals(a_Req.getStatus()) || "C".equals(a_Req.getStatus()))
		{
			iResId = R.attr.ess_img_declined;
		}
		else if ("R".equals(a_Req.getStatus()))
		{
			iResId = R.attr.ess_img_pending;
		}

		// The type is matched by prefix against string resources. When neither prefix matches,
		// availType stays null and the row shows no type text.
		if (a_Req.getAvailType().startsWith(context.getString(R.string.ess_temp_avail_type)))
		{
			availType = "Temporary";
		}
		else if (a_Req.getAvailType().startsWith(context.getString(R.string.ess_perm_avail_type)))
		{
			availType = "Permanent";
		}

		s_Info.setStateId(iResId);
		s_Info.setActive(false);
		s_Info.setCode("A");
		s_Info.setStateCode(dateTime);
		s_Info.setStateName(availType);

		return s_Info;
	}
}
