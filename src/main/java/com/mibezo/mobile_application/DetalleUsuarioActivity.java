/*
 * Shows another user's profile. A UserProfileFragment, built from the EXTRA_USER string, goes into
 * the layout's container under the second-level action bar.
 */
package com.mibezo.mobile_application;

import android.os.Bundle;

import fragments.UserProfileFragment;

import utils.MasterActivitySecondLevel;

/**
 * Perfil de otro usuario
 */
public class DetalleUsuarioActivity extends MasterActivitySecondLevel {

    public static final String EXTRA_USER = "EXTRA_USER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment transaction below needs the container view from this layout, so this call
        // must come first.
        setContentView(R.layout.detalle_usuario_layout);
        configuraActionBar();
        getFragmentManager().beginTransaction()
                .replace(R.id.detalleUsuarioContainer, UserProfileFragment.newInstance(getIntent().getStringExtra(EXTRA_USER)))
                .commit();
    }
}
