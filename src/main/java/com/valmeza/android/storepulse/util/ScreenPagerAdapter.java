/*
 * Serves a fixed list of ProgressPagerFragment pages to a pager by position and builds each tab's
 * label. The int from getPageNumber is used as a drawable resource id for the tab icon, and
 * getMessage as the tab text. getPageTitle puts that icon into the title only when the adapter was
 * given a Context, and otherwise returns the plain message.
 */
package com.valmeza.android.storepulse.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

import java.util.ArrayList;

public class ScreenPagerAdapter extends FragmentPagerAdapter {

    /**
     * The caller's list is kept as given, and positions index straight into it.
     */
    ArrayList<ProgressPagerFragment> fragments;
    Context context;

    public ScreenPagerAdapter(FragmentManager fm, Context context, ArrayList<ProgressPagerFragment> fragments) {
        super(fm);
        this.context = context;
        this.fragments = fragments;
    }

    /**
     * Leaves context null, so getPageTitle returns plain text without an icon.
     */
    public ScreenPagerAdapter(FragmentManager fm, ArrayList<ProgressPagerFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    /**
     * Builds a custom tab view: the icon tinted dark_gray with SRC_IN, the message text, and a
     * badge starting at "0". It uses the context argument rather than the field, so it works with
     * either constructor.
     */
    public View createTabView(Context context, int position) {
        View v = LayoutInflater.from(context).inflate(R.layout.tab_custom_view, null);
        ImageView img = (ImageView) v.findViewById(R.id.tabIcon);

        img.setImageResource(fragments.get(position).getPageNumber());
        img.setColorFilter(ContextCompat.getColor(context, R.color.dark_gray), PorterDuff.Mode.SRC_IN);

        TextView tv = (TextView) v.findViewById(R.id.tabText);
        tv.setText(fragments.get(position).getMessage());

        TextView tvBadge = (TextView) v.findViewById(R.id.badgeView);
        tvBadge.setText("0", TextView.BufferType.NORMAL);

        return v ;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        ProgressPagerFragment item = fragments.get(position);

        if (context != null) {
            // The icon is drawn at its intrinsic size.
            Drawable image = ContextCompat.getDrawable(context, item.getPageNumber());
            image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
            SpannableString sb = new SpannableString(item.getMessage());
            ImageSpan imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
            // The image span covers the first character of the message and draws the icon in its
            // place. The message must be at least one character long, or setSpan throws.
            sb.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return sb;
        } else {
            return item.getMessage();
        }
    }
}
