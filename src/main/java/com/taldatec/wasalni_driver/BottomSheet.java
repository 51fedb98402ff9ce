/*
 * Shows the current rider's first name, phone and picture in a collapsed bottom sheet. onCreate
 * inflates the layout, finds the views, collapses the sheet and then reads one record from the
 * Firebase "RidersInformation" node, keyed by the number held in Common. The read is single-shot,
 * so the sheet shows the record as it was at that moment and later changes to it are not picked
 * up.
 */
package com.taldatec.wasalni_driver;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;
import com.taldatec.wasalni_driver.Common.Common;
import com.taldatec.wasalni_driver.model.User;
import com.taldatec.wasalni_driver.utils.localehelper.LocaleAwareCompatActivity;

import de.hdodenhof.circleimageview.CircleImageView;

public class BottomSheet extends LocaleAwareCompatActivity {
    private BottomSheetBehavior bottomSheetBehavior;

    private TextView txtName, txtphone;
    String key;
    CircleImageView riderimage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bottom_sheet_layout);

        // BottomSheetBehavior.from needs the bottomsheet view to carry a bottom sheet behavior
        // inside a CoordinatorLayout, and throws otherwise.
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottomsheet));
        txtName = findViewById(R.id.txtname);
        txtphone = findViewById(R.id.txtphone);
        riderimage = findViewById(R.id.ivAvatar);

        // Starting collapsed shows only the peek height until the user drags the sheet.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        // The key is the number that startTrip in Customercall stores with setNumber.
        FirebaseDatabase.getInstance().getReference("RidersInformation")
                .child(Common.getInstance().getNumber())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // getValue returns null when no record exists under this number, and the
                        // sheet then stays empty.
                        User user = dataSnapshot.getValue(User.class);
                        if (user == null) return;
                        txtName.setText(user.getFirst_Name());
                        txtphone.setText(user.getPhone());
                        // The image loads asynchronously into riderimage, which is resolved before
                        // this callback can run; a rider with no picture keeps the placeholder.
                        if (!TextUtils.isEmpty(user.getImage_url()))
                            Picasso.with(BottomSheet.this).load(user.getImage_url())
                                    .into(riderimage);
                    }

                    // A failed read leaves the views as the layout defines them.
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });


    }
}
