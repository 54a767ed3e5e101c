/*
 * Binds absence profile rows: each row shows an employee name, a reason and time-off text, plus a
 * photo fetched from the server and drawn as a circle. Rows come from a copy of the list taken at
 * construction. View lookups are cached in a holder stored as the row's tag, so recycled rows skip
 * findViewById.
 */
package com.valmeza.android.rws.ess.absence;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.model.AbsenceProfile;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.RwsHttpClient;

import java.util.ArrayList;

public class AbsenceProfileAdapter extends ArrayAdapter<AbsenceProfile> {

    private ArrayList<AbsenceProfile> items = new ArrayList<>();
    Context context;
    private ESSApplication app;

    public AbsenceProfileAdapter(Context context, int textViewResourceId, ArrayList<AbsenceProfile> list) {
        super(context, textViewResourceId, list);
        // getView reads this copy while ArrayAdapter counts the list passed to super, so both must
        // keep the same length.
        this.items.addAll(list);
        this.context = context;
        app = (ESSApplication) context.getApplicationContext();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Log.v("ConvertView", String.valueOf(position));

        // holds the view objects in memory
        ProfileViewHolder holder;

        // checks if current view should be recycled or not
        if (convertView == null) {

            LayoutInflater vi = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so layout parameters on the row's root are not applied
            // against the list.
            convertView = vi.inflate(R.layout.ess_absenceprofiledetails_model, null);

            holder = new ProfileViewHolder();
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.employee_name);
            holder.reasonView = (TextView) convertView
                    .findViewById(R.id.reason);
            holder.photoView = (ImageView) convertView
                    .findViewById(R.id.IV_profile);
            holder.timeView = (TextView) convertView
                    .findViewById(R.id.timeoff);

            // cache the views
            convertView.setTag(holder);
        } else {
            // view already defined, retrieve view holder
            holder = (ProfileViewHolder) convertView.getTag();
        }

        AbsenceProfile item = items.get(position);
        holder.nameView.setText(item.getEmployeeName());
        holder.reasonView.setText(item.getReason());
        // The photo path loses its first slash before it is joined to the server base, e.g.
        // /photos/12.jpg becomes photos/12.jpg.
        String imageurl = RwsHttpClient.getRwsUrl(context) + item.getPhotoPath().replaceFirst("\\/", "");
        Log.e("imageurl",""+imageurl);
        // The request object comes from TimeUtils and is handed to Glide in place of the plain
        // URL.
        com.bumptech.glide.load.model.GlideUrl mGlideUrl = TimeUtils.buildAuthenticatedRequest(imageurl, context);
        // A final copy lets the anonymous target below reach the holder.
        final ProfileViewHolder photoHolder= holder;
        // load the photo as a bitmap and show it as a circle
        Glide.with(context)

                .load(mGlideUrl)

                .asBitmap()
                .centerCrop()
                .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(holder.photoView) {

                    // Overrides the default bitmap display so the decoded image is first wrapped
                    // in a circular drawable.
                    @Override
                    protected void setResource(Bitmap bitmap) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                        circularBitmapDrawable.setCircular(true);
                        photoHolder.photoView.setImageDrawable(circularBitmapDrawable);
                    }
                 });

        holder.timeView.setText(item.getTimeOff());

        return convertView;
    }

    /**
     * Caches the four child views of one row; it is stored as that row's tag.
     */
    private class ProfileViewHolder {
        ImageView photoView;
        TextView timeView;
        TextView nameView;
        TextView reasonView;
    }



}
