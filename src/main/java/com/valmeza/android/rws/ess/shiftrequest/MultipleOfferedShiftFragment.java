/*
 * Shows who an extra-work request is offered to, its preferred time window and its preferred
 * length, read from the static ESSMainMyShiftRequest.extraWorkRequests. onCreateView looks up the
 * text views and then calls bindShiftDetails to fill them. If the shared request is null, the
 * views keep their layout defaults, and any exception is logged instead of breaking view creation.
 */
package com.valmeza.android.rws.ess.shiftrequest;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.core.BaseFragment;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.common.ViewUtils;

public class MultipleOfferedShiftFragment extends BaseFragment {

    private static final String TAG = "$" + MultipleOfferedShiftFragment.class.getSimpleName() + "$";
    private TextView offeredToView;
    private TextView preferredTimeView;
    private TextView preferredLengthView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ess_fragment_multiple_offered_shift, container, false);
        try {
            if (isAdded() && getActivity() != null) {
                TextView requestTypeView = rootView.findViewById(R.id.tv_request);
                offeredToView = rootView.findViewById(R.id.tv_offered_to);
                preferredTimeView = rootView.findViewById(R.id.tv_preferred_time);
                preferredLengthView = rootView.findViewById(R.id.tv_preferred_length);
                bindShiftDetails();
            }
        } catch (Exception e) {
            EssLog.warnException(TAG, e);
        }
        return rootView;
    }

    private void bindShiftDetails() {
        try {
            if (isAdded() && getActivity() != null && ESSMainMyShiftRequest.extraWorkRequests != null) {
                // A blank offered-to value leaves the layout's default text in place.
                if (!ViewUtils.isBlank(ESSMainMyShiftRequest.extraWorkRequests.getOfferedTo())) {
                    offeredToView.setText(ESSMainMyShiftRequest.extraWorkRequests.getOfferedTo());
                }
                int endTime = ESSMainMyShiftRequest.extraWorkRequests.getEndTime();
                // End times above 1440, the minutes in a day, are reduced once by 1440 before
                // formatting, so 1560 becomes 120, shown as a time on the next day.
                if (endTime > 1440) {
                    endTime = endTime - 1440;
                }
                String timeRange = TimeUtils.formatTimeRange(ESSMainMyShiftRequest.extraWorkRequests.getStartTime(), endTime, getActivity());
                // The label is the localized "between" text, a space and the formatted range.
                String timeLabel = getString(R.string.ess_between) + " " + timeRange;
                preferredTimeView.setText(timeLabel);
                // The duration is formatted as hours and minutes by TimeUtils.
                String formattedHoursMinutes = TimeUtils.formatHoursMinutes(ESSMainMyShiftRequest.extraWorkRequests.getDuration());
                preferredLengthView.setText(formattedHoursMinutes);
            }
        } catch (Exception e) {
            EssLog.warnException(TAG, e);
        }
    }
}
