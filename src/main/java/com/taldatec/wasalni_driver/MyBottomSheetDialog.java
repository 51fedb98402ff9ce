/*
 * Drives the trip bottom sheet shown to a driver. It binds views from the layout passed in, wires
 * the call, cancel and navigation buttons, and collapses the sheet to a peek height that just fits
 * the status and address cards. Labels and visibility come from the Common singleton (other rider
 * number, send-package data, last trip status, addresses), so that state must be set before
 * construction. Trip cancellation is forwarded to the DriverTrackingService, which also supplies
 * the coordinates used for navigation. Callers move the sheet with show and hide, and switch the
 * address card from pickup to destination with uiTransactionFromRiderToDestinationAddress.
 */
package com.taldatec.wasalni_driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.taldatec.wasalni_driver.Common.Common;
import com.taldatec.wasalni_driver.Service.DriverTrackingService;
import com.taldatec.wasalni_driver.utils.ImageUtil;

public class MyBottomSheetDialog implements View.OnClickListener {

    /**
     * Request code passed with the CALL_PHONE permission request in makePhoneCall.
     */
    private static final int REQUEST_CALL =1 ;
    LinearLayout layoutBottomsheet;
    private TextView tvTitle,tvSubTitle;
    private ImageView ivAvatar;
    private Button ivClose,makeCall,btnCallOrignalRider;
    private TextView lblPackageDesc;
    private TextView txtPackageDesc;
    Button navigateButton, btnStartTrip;
    TextView addressLabel, addressText;
    ProgressBar pbAddress, riderInfoProgress;
    CardView cardRiderInfo, cardStatus, cardAddress;
    View riderInfoContainer;
    private BottomSheetBehavior fullBottomSheet;
    private final DriverTrackingService mTrackingService;
    private Context context;


    /**
     * create has to run first, because prepareNewBottomSheet measures cards that create looks up.
     */
    public MyBottomSheetDialog(LinearLayout layoutContent, DriverTrackingService mTrackingService) {
        this.layoutBottomsheet = layoutContent;
        context = layoutContent.getContext();
        this.mTrackingService = mTrackingService;
        create();
        prepareNewBottomSheet();
    }


    public void create() {
        // These five views are found in the layout as passed in, before the field is narrowed to
        // the inner sheet below.
        makeCall = layoutBottomsheet.findViewById(R.id.callBtn);
        ivAvatar = layoutBottomsheet.findViewById(R.id.ivAvatar);
        ivClose = layoutBottomsheet.findViewById(R.id.ivClose);
        tvTitle = layoutBottomsheet.findViewById(R.id.tvTitle);
        btnCallOrignalRider = layoutBottomsheet.findViewById(R.id.btnOrignalRider);

        // From here on the field refers to the inner sheet view. BottomSheetBehavior.from later
        // requires this view to carry that behavior in its CoordinatorLayout params.
        layoutBottomsheet = layoutBottomsheet.findViewById(R.id.layout_bottomsheet);
        cardStatus = layoutBottomsheet.findViewById(R.id.card_status);
        cardRiderInfo = layoutBottomsheet.findViewById(R.id.card_rider_info);
        riderInfoContainer = layoutBottomsheet.findViewById(R.id.rider_info_container);
        riderInfoProgress = layoutBottomsheet.findViewById(R.id.rider_info_progress);
        btnStartTrip = layoutBottomsheet.findViewById(R.id.btnStartTrip);
        cardAddress = layoutBottomsheet.findViewById(R.id.card_address);
        addressLabel = layoutBottomsheet.findViewById(R.id.lbl_address);
        addressText = layoutBottomsheet.findViewById(R.id.txt_address);
        navigateButton = layoutBottomsheet.findViewById(R.id.btn_navigate);
        pbAddress = layoutBottomsheet.findViewById(R.id.pb_address);
        lblPackageDesc = layoutBottomsheet.findViewById(R.id.lblPackageDesc);
        txtPackageDesc = layoutBottomsheet.findViewById(R.id.txtPackageDesc);

        ivAvatar.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        tvTitle.setOnClickListener(this);
        makeCall.setOnClickListener(this);
        btnCallOrignalRider.setOnClickListener(this);

        // The second call button shows only when Common holds another rider's number.
        if (!TextUtils.isEmpty(Common.getInstance().getOtherRiderNumber())){
            btnCallOrignalRider.setVisibility(View.VISIBLE);
        }else {
            btnCallOrignalRider.setVisibility(View.GONE);
        }



        // Package data overrides the visibility chosen above, so the second call button appears
        // even when there is no other rider number.
        if (Common.getInstance().getSendPackageData() != null){
            lblPackageDesc.setVisibility(View.VISIBLE);
            txtPackageDesc.setVisibility(View.VISIBLE);
            txtPackageDesc.setText(Common.getInstance().getSendPackageData().getDescription());
            //This is send package so send button & close button will have other name , & show btnCallOriginalRider as sender
            btnCallOrignalRider.setVisibility(View.VISIBLE);
            btnCallOrignalRider.setText(R.string.call_sender);
            makeCall.setText(R.string.call_receiver);
            ivClose.setText(R.string.cancel_send_request);
        }



        layoutBottomsheet.setVisibility(View.VISIBLE);
        initAddressCard();
    }

    private void prepareNewBottomSheet() {
        if (this.layoutBottomsheet != null) {
            fullBottomSheet = BottomSheetBehavior.from(this.layoutBottomsheet);
            // Not hideable, so neither a swipe nor hide() can take the sheet below its peek
            // height.
            fullBottomSheet.setHideable(false);

            // The peek height is status card height plus its bottom margin, plus address card
            // height plus its bottom margin, plus the sheet's bottom padding. For example, 120 + 8
            // + 140 + 8 + 16 = 292 px, which shows those two cards and leaves the rider info card
            // below the fold.
            cardStatus.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            cardAddress.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int peekHeight = cardStatus.getMeasuredHeight()
                    + ((ViewGroup.MarginLayoutParams)cardStatus.getLayoutParams()).bottomMargin;
            peekHeight += cardAddress.getMeasuredHeight()
                    + ((ViewGroup.MarginLayoutParams)cardAddress.getLayoutParams()).bottomMargin;
            peekHeight +=  this.layoutBottomsheet.getPaddingBottom();
            fullBottomSheet.setPeekHeight(peekHeight);
            fullBottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }


    public void setIvAvatar(String url) {
        ImageUtil.loadImageFromUrl(context.getApplicationContext(), url, ivAvatar);
    }

    public void setTvTitle(String title) {
        tvTitle.setText(title);

    }


    /**
     * If CALL_PHONE is not granted, only the permission request is made and no call is placed, so
     * the user has to tap again after granting. context is cast to Activity, so the sheet's layout
     * must belong to an Activity.
     */
    private void makePhoneCall(String number) {

        Intent phoneIntent =  new Intent (Intent.ACTION_CALL);
        phoneIntent.setData(Uri.parse("tel:" + number));
        if(ContextCompat.checkSelfPermission(context, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions((Activity) context,new String[]{android.Manifest.permission.CALL_PHONE},REQUEST_CALL);
        }else {
            context.startActivity(phoneIntent);

        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Always dials Common's main number; on package trips this button is labelled as the
            // sender.
            case R.id.btnOrignalRider:
                makePhoneCall(Common.getInstance().getNumber());
                break;
            case R.id.callBtn:
                // With no other rider number, both call buttons dial the same main number.
                if (TextUtils.isEmpty(Common.getInstance().getOtherRiderNumber())) {
                    makePhoneCall(Common.getInstance().getNumber());
                }else {
                    // the other rider, or for a package its receiver
                    makePhoneCall(Common.getInstance().getOtherRiderNumber());
                }
                break;

            case R.id.ivClose:
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.trip_dialog_cancel);
                builder.setMessage(R.string.are_you_sure_);
                builder.setCancelable(true);
                builder.setNegativeButton(R.string.no, (dialog, which) -> dialog.cancel());
                // Only a confirmed Yes cancels: the service is told first, then the sheet is
                // collapsed.
                builder.setPositiveButton(R.string.yes, (dialog, which) -> {
                    mTrackingService.sendCancelTrip();
                    hide();
                });
                builder.create().show();
                break;
        }
    }


    private void initAddressCard(){
        navigateButton.setOnClickListener(view -> {
            // Until the last trip status is "started", navigation targets the rider's pickup
            // coordinates; after that it targets the destination. The google.navigation URI scheme
            // is handled by Google Maps.
            String url = "started".equals(Common.getInstance().getLastTripStatus()) ?
                    "google.navigation:q=" + mTrackingService.getDestLat() + "," +
                            mTrackingService.getDestLng() :
                    "google.navigation:q=" + mTrackingService.getRiderLat() + "," +
                            mTrackingService.getRiderLng();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        });
        // The label is chosen from two flags. "started" with a package gives the receiver label,
        // and "started" alone gives the destination label. Otherwise, a package gives the sender
        // label and a plain trip gives the rider label.
        if ("started".equals(Common.getInstance().getLastTripStatus())) {
            addressLabel.setText(Common.getInstance().getSendPackageData() == null?
                    R.string.destination_address_label :
                    R.string.receiver_address);
            addressText.setText(Common.getInstance().getDestinationAddress());
        } else {
            addressLabel.setText(Common.getInstance().getSendPackageData() == null?
                    R.string.rider_address_label :
                    R.string.sender_address);
            addressText.setText(Common.getInstance().getRiderAddress());
        }
    }

    /**
     * initAddressCard reads the trip status again when the delay ends. The card therefore switches
     * to the destination only if Common's status is "started" by then; otherwise it shows the
     * pickup address again.
     */
    public void uiTransactionFromRiderToDestinationAddress(){
        addressLabel.setVisibility(View.INVISIBLE);
        addressText.setVisibility(View.INVISIBLE);
        navigateButton.setVisibility(View.INVISIBLE);
        pbAddress.setVisibility(View.VISIBLE);
        // show the progress bar for a second before showing the new address
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            addressLabel.setVisibility(View.VISIBLE);
            addressText.setVisibility(View.VISIBLE);
            navigateButton.setVisibility(View.VISIBLE);
            pbAddress.setVisibility(View.GONE);
            // With a null or empty destination address, the whole address card is hidden after the
            // progress bar clears.
            if (Common.getInstance().getDestinationAddress() == null ||
                    Common.getInstance().getDestinationAddress().isEmpty())
                cardAddress.setVisibility(View.GONE);
            initAddressCard();
        }, 1000);
    }

    public void disableCancelTrip() {
        // Only the cancel button is disabled; the call and navigation buttons stay usable.
        ivClose.setEnabled(false);
    }

    public void hide() {
        // Collapses to the peek height computed in prepareNewBottomSheet rather than hiding the
        // sheet.
        fullBottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    public void onRiderInfoLoaded() {
        // Swaps the loading spinner for the rider details once the caller has filled them in.
        riderInfoContainer.setVisibility(View.VISIBLE);
        riderInfoProgress.setVisibility(View.GONE);
    }

    public void show() {
        fullBottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
