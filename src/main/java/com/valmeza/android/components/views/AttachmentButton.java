/*
 * Shows camera, gallery and link attachment options plus a mandatory marker, inflated from
 * attachment_layout into this LinearLayout. onFinishInflate looks up the children, sends their
 * clicks to onClick and enables or dims the camera option depending on the hardware. The
 * visibility setters hide single options and collapse the whole view when none is left, and
 * onClick forwards taps to one OnAttachmentClickListener.
 */
package com.valmeza.android.components.views;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.theme.StyleHelper;

public class AttachmentButton extends LinearLayout implements View.OnClickListener {
    private OnAttachmentClickListener clickListener;
    private View mandatoryAttachView;
    private View linkView;
    private View galleryView;
    private View cameraView;

    public AttachmentButton(Context context) {
        super(context);
        initView(context);
        // Only this constructor calls onFinishInflate itself, because a view built in code is
        // never finished by an XML inflater; without this call the child fields would stay null.
        onFinishInflate();
    }

    public AttachmentButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        StyleHelper.getInstance().applyStyle(context, this, attrs);
    }

    public AttachmentButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        StyleHelper.getInstance().applyStyle(context, this, attrs);
    }

    /**
     * The child fields are assigned in onFinishInflate, which runs when this view is itself
     * inflated from XML and is called by the Context constructor; the setters below rely on them.
     */
    private void initView(Context context) {
        inflate(context, R.layout.attachment_layout, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        cameraView=findViewById(R.id.cameraView);
        galleryView=findViewById(R.id.galleryView);
        linkView=findViewById(R.id.linkView);
        mandatoryAttachView= findViewById(R.id.mandatoryAttachView);
        cameraView.setOnClickListener(this);
        galleryView.setOnClickListener(this);
        linkView.setOnClickListener(this);
        // The camera option is usable only when at least one camera exists and FEATURE_CAMERA is
        // reported; otherwise it is disabled and drawn at 30% opacity.
        if(Camera.getNumberOfCameras() ==0 || !getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            cameraView.setEnabled(false);
            cameraView.setAlpha(0.3f);
        }
        else{
            cameraView.setEnabled(true);
            cameraView.setAlpha(1f);
        }
    }

    public void setClickListener(OnAttachmentClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setCameraVisible(boolean visibility) {
        if(visibility) {
            cameraView.setVisibility(VISIBLE);

        }else {
            cameraView.setVisibility(GONE);
        }
        invalidate();
        requestLayout();
        // For example, hiding the camera while gallery and link are already GONE makes this whole
        // view GONE.
        updateVisibility();
    }

    public void setGalleryVisible(boolean visibility) {
        if(visibility) {
            galleryView.setVisibility(VISIBLE);
        }else {
            galleryView.setVisibility(GONE);
        }
        invalidate();
        requestLayout();
        updateVisibility();
    }

    public void setLinkVisible(boolean visibility) {
        if(visibility) linkView.setVisibility(VISIBLE);
        else linkView.setVisibility(GONE);
        invalidate();
        requestLayout();
        updateVisibility();
    }

    private void updateVisibility() {
        // INVISIBLE options count as hidden, and the mandatory marker is not taken into account.
        if(cameraView.getVisibility()==VISIBLE || galleryView.getVisibility()==VISIBLE || linkView.getVisibility()==VISIBLE)
            setVisibility(VISIBLE);
        else setVisibility(GONE);
    }

    public void setMandatory(boolean b) {
        if(b) mandatoryAttachView.setVisibility(VISIBLE);
        else mandatoryAttachView.setVisibility(GONE);
        invalidate();
        requestLayout();
    }

    @Override
    public void onClick(View v) {
        if(clickListener!=null) {
            // Camera taps are checked against FEATURE_CAMERA again at click time, while gallery
            // and link taps are always forwarded; with no listener set, every tap is dropped.
            if(v.getId()==R.id.cameraView) {
                if(getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    // The listener receives this AttachmentButton rather than the tapped child,
                    // plus the child's id so it can tell the options apart.
                    clickListener.onClick(this, v.getId());
                }
            }else {
                clickListener.onClick(this, v.getId());
            }

        }
    }

    public interface OnAttachmentClickListener {
        void onClick(View view, int id);
    }
}
