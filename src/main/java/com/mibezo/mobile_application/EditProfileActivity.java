/*
 * Lets the signed-in user change the profile images, the time zone and the notification setting. A
 * picked gallery image is shown at once and kept as a base64 string. The time-zone list comes from
 * the web service, and the user's current zone is preselected in it. save sends the images and the
 * zone in one updateUser call and finishes with RESULT_OK on success. The notifications checkbox
 * is written to shared preferences on each toggle, apart from save.
 */
package com.mibezo.mobile_application;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;

import application.PlayFulBetApplication;

import com.galvedex.GalveDex;
import com.galvedex.LogBZ;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import model.PlayFullBetError;
import model.Timezone;
import model.User;

import utils.MasterActivitySecondLevel;

import webservices.WebService;

import widgets.PlayFulBetSpecialActionbarButton;
import widgets.SpecialButtonClickListener;

/**
 * Edicion del perfil propio: avatar, fondo, zona horaria y notificaciones
 */
public class EditProfileActivity extends MasterActivitySecondLevel {

    /**
     * The request code tells onActivityResult which image view and which pending string the picked
     * image goes to.
     */
    private static final int REQUEST_AVATAR = 1;
    private static final int REQUEST_BACKGROUND = 2;

    private ImageView avatar;
    private ImageView background;
    private Spinner timezoneSpinner;
    private ArrayList<Timezone> timezones = new ArrayList<>();
    /**
     * Stay null until an image is picked and are passed to updateUser as they are, so an untouched
     * image is sent as null.
     */
    private String newAvatar;
    private String newBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_profile_layout);
        configuraActionBar();
        User me = PlayFulBetApplication.getCurrentUser();
        avatar = (ImageView) findViewById(R.id.editProfileAvatar);
        background = (ImageView) findViewById(R.id.editProfileBackground);
        timezoneSpinner = (Spinner) findViewById(R.id.editProfileTimezone);
        ImageLoader.getInstance().displayImage(me.getSession().getAvatar(), avatar);
        ImageLoader.getInstance().displayImage(me.getProfile_background(), background);
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage(REQUEST_AVATAR);
            }
        });
        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage(REQUEST_BACKGROUND);
            }
        });

        CheckBox notifications = (CheckBox) findViewById(R.id.editProfileNotifications);
        // With nothing stored yet, notifications count as on.
        notifications.setChecked(getSharedPreferences("Settings", MODE_PRIVATE).getBoolean("Notifications", true));
        notifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit writes synchronously on every toggle, so the setting is kept even if the
                // user leaves without saving.
                getSharedPreferences("Settings", MODE_PRIVATE).edit().putBoolean("Notifications", isChecked).commit();
            }
        });

        ((PlayFulBetSpecialActionbarButton) findViewById(R.id.editProfileSave)).setTitle(getString(R.string.guardar));
        ((PlayFulBetSpecialActionbarButton) findViewById(R.id.editProfileSave)).setOnSpecialClickListener(new SpecialButtonClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
        loadTimezones();
    }

    private void pickImage(int requestCode) {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the earlier choice and its preview in place.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        try {
            // Decoding or encoding may throw; the catch logs it and leaves both the preview and
            // the pending string unchanged.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
            String base64 = WebService.getInstance().bitmapToBase64(bitmap);
            if (requestCode == REQUEST_AVATAR) {
                avatar.setImageBitmap(bitmap);
                newAvatar = base64;
            } else {
                background.setImageBitmap(bitmap);
                newBackground = base64;
            }
        } catch (Exception e) {
            LogBZ.printStackTrace(e);
        }
    }

    private void loadTimezones() {
        WebService.getInstance().getTimezones(this, new WebService.PlayFullBetCallBack<Timezone>() {
            @Override
            public void onSuccess(ArrayList<Timezone> result) {
                timezones = result;
                ArrayList<String> names = new ArrayList<>();
                for (Timezone timezone : result) {
                    names.add(timezone.getName());
                    if (timezone.getCode().equals(PlayFulBetApplication.getCurrentUser().getTime_zone())) {
                        // Stores this zone's index in names, which is also its index in result,
                        // and the last match wins if several codes match. A match on the third
                        // zone sets the tag to 2.
                        timezoneSpinner.setTag(names.size() - 1);
                    }
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(EditProfileActivity.this, android.R.layout.simple_spinner_item, names);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                timezoneSpinner.setAdapter(adapter);
                // The tag stays null when no zone matches the user's, and the spinner then shows
                // its first item.
                if (timezoneSpinner.getTag() != null) {
                    timezoneSpinner.setSelection((Integer) timezoneSpinner.getTag());
                }
            }

            @Override
            public void onError(PlayFullBetError error) {
                LogBZ.e(error.getError());
            }

            @Override
            public void onFailure(Exception e) {
                LogBZ.printStackTrace(e);
            }
        });
    }

    private void save() {
        // Before the list arrives, or after loading it failed, timezones is empty and the user's
        // current zone is sent unchanged. Otherwise the spinner position indexes timezones
        // directly, because the adapter was built from the same list in the same order.
        String timezone = timezones.isEmpty() ? PlayFulBetApplication.getCurrentUser().getTime_zone()
                : timezones.get(timezoneSpinner.getSelectedItemPosition()).getCode();
        // The progress dialog opened here is closed in each of the three callbacks.
        preparaDialog();
        WebService.getInstance().updateUser(this, newAvatar, newBackground, timezone, new WebService.PlayFullBetCallBack<User>() {
            @Override
            public void onSuccess(ArrayList<User> result) {
                amagaDialog();
                // RESULT_OK tells the caller that the profile was saved.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(PlayFullBetError error) {
                amagaDialog();
                // A server-side error shows the server's own message, while a failed request shows
                // the generic connection message instead.
                GalveDex.showSimpleMessage(EditProfileActivity.this, error.getError());
            }

            @Override
            public void onFailure(Exception e) {
                amagaDialog();
                GalveDex.showSimpleMessage(EditProfileActivity.this, getString(R.string.error_conexion));
            }
        });
    }
}
