/*
 * Builds one list row for each accrual key by joining two sources: the identities map supplies the
 * row's display name and unit, and the fixes list supplies the balance and next award date for a
 * matching time-off code. Rows are recycled through a holder kept in each view's tag. getView
 * resets the holder before filling it, and it records the key, name, unit, amount and a found flag
 * on the holder.
 */
package com.valmeza.android.rws.ess.requests.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.model.Identity;
import com.valmeza.android.rws.ess.model.LocationFix;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AccrualAdapter extends ArrayAdapter<String> {

	private static final String TAG = "$" + AccrualAdapter.class.getSimpleName() + "$";

	/**
	 * The constructor casts the lists to ArrayList, so callers must pass ArrayList instances or
	 * the cast throws.
	 */
	private ArrayList<LocationFix> fixes;
	private ArrayList<String> keys;
	private Context context;
	private HashMap<String, Identity> identities;
	
	/**
	 * The public fields are filled during getView, so any code that reads a row's tag can get the
	 * key, unit and raw amount behind what is shown.
	 */
	public class AccrualViewHolder{
		TextView accrual;
		public String key;
		public String name;
		public String unit;
		public String amount;
		TextView balance;
		TextView nextAward;
		public boolean found = false;
	}
	
	public AccrualAdapter(Context context, int textViewResourceId, List<String> objects, List<LocationFix> fixes, HashMap<String, Identity> identities) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.fixes = (ArrayList<LocationFix>) fixes;
		this.keys = (ArrayList<String>) objects;
		this.identities = identities;
	}
	
	@Override
	@NonNull
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {
		View rowView = convertView;
		AccrualViewHolder holder = null;
		// A new row is inflated only when there is no recycled view. Its TextViews are looked up
		// once and kept in the holder stored as the view's tag.
		if(rowView == null){	
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = mInflater.inflate(R.layout.ess_accrual_list_item, parent, false);			
			holder = new AccrualViewHolder();
			holder.accrual = (TextView) rowView.findViewById(R.id.tv_accrual);
			holder.balance = (TextView) rowView.findViewById(R.id.tv_balance);
			holder.nextAward = (TextView) rowView.findViewById(R.id.tv_nextAward);
			rowView.setTag(holder);
		}else{
			holder = (AccrualViewHolder) rowView.getTag();
		}
		try{
			// A recycled row still holds the previous position's text, amount and found flag, so
			// every field is cleared before the new position is filled.
			holder.accrual.setText("");
			holder.balance.setText("");
			holder.nextAward.setVisibility(View.GONE);
			holder.amount = null;
			holder.found = false;
			String key = keys.get(position);
			Identity i = null;
			// A key with no identity entry, or one mapped to null, returns the row with its fields
			// cleared.
			if(identities.containsKey(key)){
				i = identities.get(key);
				if(i == null){
					return rowView;
				}
				holder.accrual.setText(i.getSecond());
				holder.key = key;
				holder.name = i.getSecond();
				holder.unit = i.getThird();
				if(fixes != null && fixes.size() > 0){	
					// Every fix is scanned with no early exit, so if several fixes share the key,
					// the last one overwrites the row.
					for(int a = 0; a < fixes.size(); a++){
						LocationFix fix = fixes.get(a);
						if(fix == null) continue;
						if(fix.getTimeOffCode().equals(key)){
					
							// A whole balance is shown without decimals, so 8.0 is displayed as "8
							// hours" while amount stays "8.0". A balance of 7.5 is shown as "7.5
							// hours".
							if(fix.getBalance() % 1 == 0){
								holder.balance.setText(new StringBuilder().append(Math.round(fix.getBalance())).append(" ").append(fix.getUnit()).toString());
								holder.amount = String.valueOf(fix.getBalance());
								holder.found = true;
								// A next award date of 0 means there is none, and the row then
								// shows the "no next accrual" text. Any other value is treated as
								// epoch milliseconds and formatted with the slashed date pattern.
								if(fix.getNextAwardDate() != 0L){
									Calendar cal = TimeUtils.calendarFromMillis(fix.getNextAwardDate());
									Date d = cal.getTime();
									String sDate = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).format(d);
									holder.nextAward.setText(context.getString(R.string.ess_next_accrual_on) + " " + sDate);
									holder.nextAward.setVisibility(View.VISIBLE);
								}else{ //No next award date
									
									holder.nextAward.setVisibility(View.VISIBLE);
									holder.nextAward.setText(context.getString(R.string.ess_no_next_accrual));
								}
							}else{
								holder.balance.setText(String.valueOf(fix.getBalance()) + " " + fix.getUnit());
								holder.amount= String.valueOf(fix.getBalance());
								holder.found = true;
								if(fix.getNextAwardDate() != 0L){
									Calendar cal = TimeUtils.calendarFromMillis(fix.getNextAwardDate());
									Date d = cal.getTime();
									String sDate = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).format(d);
									
									holder.nextAward.setText(context.getString(R.string.ess_next_accrual_on) + " " + sDate);
									holder.nextAward.setVisibility(View.VISIBLE);
								}else{ //No next award date
									holder.nextAward.setVisibility(View.VISIBLE);
									holder.nextAward.setText(context.getString(R.string.ess_no_next_accrual));
								}
							}
						}
					
					}
					// When the key had an identity but no fix matched, the award line stays
					// hidden.
					if(!holder.found){
						holder.nextAward.setVisibility(View.GONE);
					}
				}else{
					holder.nextAward.setVisibility(View.GONE);
				}
			}
		
		}catch(Exception ex){
			EssLog.infoException(TAG, ex);
		}
		
		return rowView;
	}

	
	
}
