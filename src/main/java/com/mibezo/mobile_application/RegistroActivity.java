package com.mibezo.mobile_application;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galvedex.GalveDex;

import java.util.ArrayList;

import model.PlayFullBetError;

import utils.MasterActivity;

import webservices.WebService;

import widgets.PlayFulBetEditText;
import widgets.PlayFulBetSpecialTwitterButton;
import widgets.SpecialButtonClickListener;

/**
 * Pantalla de registro de usuario
 */
public class RegistroActivity extends MasterActivity {

    /**
     * stateCheckbox mirrors the no-multiaccount checkbox; the dialog's cancel listener registers
     * the user only while it is true.
     */
    PlayFulBetEditText email, password, confirmPassword, userName;
    AlertDialog dialog;
    View promptsView;
    Boolean stateCheckbox = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registro_layout);
        configView();
    }

    /**
     * Registration never starts here directly: fields are validated, the dialog is shown, and
     * doRegister runs only from the cancel listener below.
     */
    private void checkvalidAccount() {
        if (checkFields()) {
            //Volem que surti un alert que hi hagi una multiaccion, cal un tick per continuar
            showAlertMultiaccounts();
            // Accept, decline and the back key all cancel the dialog, so every close ends here;
            // the flag's value at that moment decides whether to register.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if(stateCheckbox){ doRegister(); }
                }
            });

        }
    }

    /*
     Funcion para senyalar la vista de los elementos
     */

    private void configView() {
        userName = (PlayFulBetEditText) findViewById(R.id.registerUsername);
        email = (PlayFulBetEditText) findViewById(R.id.registerEmail);
        password = (PlayFulBetEditText) findViewById(R.id.registerPassword);
        confirmPassword = (PlayFulBetEditText) findViewById(R.id.registerConfirmPassword);
        confirmPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's Done action submits; returning false keeps the default
                // editor handling for every action.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    checkvalidAccount();
                }
                return false;
            }
        });
        PlayFulBetSpecialTwitterButton registerButton = (PlayFulBetSpecialTwitterButton) findViewById(R.id.registerButton);
        registerButton.setTitle(getString(R.string.registerButton));
        registerButton.setOnSpecialClickListener(new SpecialButtonClickListener() {
            @Override
            public void onClick(View view) {
                checkvalidAccount();
            }
        });
    }

    //Funcion que muestra  el alert de las multiaccions

    private void showAlertMultiaccounts() {

        // A new view is inflated for each dialog, so the checkbox and buttons found below belong
        // to this dialog only.
        promptsView = getLayoutInflater().inflate(R.layout.dialog_checkbox, null);
        dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.users_no_multi_title))
                .setMessage(getString(R.string.users_no_multi_body_html))
                .setView(promptsView)
                .create();
        dialog.show();

        // Set disabled state
        updateButton();

        // Cuando se marca el checkbox indicamos que se ha aceptado la politica de no multiacion.
        final CheckBox box = (CheckBox) promptsView.findViewById(R.id.customCheckbox);
        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v;

                // Ticking enables the accept button and unticking disables it again.
                stateCheckbox = checkBox.isChecked();
                updateButton();
            }
        });

        //Boton de crear cuenta, creamos la cuenta
        final Button accept = (Button) promptsView.findViewById(R.id.createAccountButton);
        final Button decline = (Button) promptsView.findViewById(R.id.cancelButton);

        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This uses cancel rather than dismiss so that the OnCancelListener runs and
                // starts the registration.
                dialog.cancel();

            }
        });

        // The flag is cleared before cancelling, so the shared cancel listener skips the
        // registration even if the box was ticked.
        decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Si avans ha estat tick i ara no, caldra deshabilitar el botó
                stateCheckbox =false;
                dialog.cancel();
            }
        });


    }

    //Enable the create account button only while the checkbox is ticked

    private void updateButton() {
        // The button is looked up in the latest promptsView, so this must run after
        // showAlertMultiaccounts has inflated it.
        Button accept = (Button) promptsView.findViewById(R.id.createAccountButton);
        accept.setEnabled(stateCheckbox);
    }

    /**
     * Funcion para registrar al usuario cuando pasa todos los campos
     */
    private void doRegister() {

        preparaDialog();
        // Realizamos el registro del usuario
        WebService.getInstance().registerUser(this, userName.getText().toString(), email.getText().toString(), password.getText().toString(), confirmPassword.getText().toString(), new WebService.PlayFullBetCallBack<String>() {
            @Override
            public void onSuccess(ArrayList<String> result) {

                //Amagamos el dialog de carga
                amagaDialog();

                //Si se ha completado el proceso de registro con exito, mostramos el mensaje de acierto
                if (result.size() > 0) {
                    // The first string returned is shown; an empty list shows nothing.
                    GalveDex.showSimpleMessage(RegistroActivity.this, result.get(0), true);
                }

            }

            @Override
            public void onError(PlayFullBetError error) {
                amagaDialog();
                GalveDex.showSimpleMessage(RegistroActivity.this, error.getError());
                // After a failed attempt the flag is cleared, so the policy has to be ticked again
                // on the next try.
                stateCheckbox = false;

            }

            @Override
            public void onFailure(Exception e) {
                amagaDialog();
                GalveDex.showSimpleMessage(RegistroActivity.this, getString(R.string.error_conexion));
                stateCheckbox = false;
            }
        });
    }

    /**
     * Check for username/email/password validation
     *
     * @return TRUE if all fields are valid
     */

    private boolean checkFields() {
        // The checks run in order and stop at the first one that fails, showing only that message.
        // The passwords must match exactly and are case-sensitive; an empty confirmation fails the
        // match check.
        boolean check = false;
        // check if email and password input is correct
        if (userName.getText().toString().length() == 0) {
            // Campo usuario vacío
            GalveDex.showSimpleMessage(this, getString(R.string.error_userName_vacio));
        } else if (email.getText().toString().length() == 0) {
            // Campo email vacío
            GalveDex.showSimpleMessage(this, getString(R.string.error_mailvacio));
        } else if (!GalveDex.checkEmail(email.getText().toString())) {
            // Email con formato incorrecto
            GalveDex.showSimpleMessage(this, getString(R.string.error_mail_malformado));
        } else if (password.getText().toString().length() == 0) {
            // Campo password vacío
            GalveDex.showSimpleMessage(this, getString(R.string.error_passvacio));
        } else if (!confirmPassword.getText().toString().equals(password.getText().toString())) {
            // Passwords diferentes
            GalveDex.showSimpleMessage(this, getString(R.string.error_passwords_no_coinciden));
        } else {
            check = true;
        }
        return check;
    }


}
