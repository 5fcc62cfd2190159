/*
 * Shows one prize (Premio) and, when allowed, a form to claim it. onCreate reads the prize from
 * the launching intent and asks the web service for the current user's pending plays. Every reply,
 * including errors and failures, ends in configView. configView fills in the title, the
 * description button and the image, then configFormulario chooses between the claim form, a
 * coins-in-play notice or neither. It decides from the user's points against the prize price and
 * whether any play is pending. A claim passes checkFields before pedirPremio is sent, and the
 * dateDialog field is shared by showDatePicker and its date listener.
 */
package com.mibezo.mobile_application;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import application.PlayFulBetApplication;

import com.galvedex.GalveDex;
import com.galvedex.LogBZ;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import model.JugadaPendiente;
import model.PlayFullBetError;
import model.Premio;

import utils.MasterActivitySecondLevel;

import webservices.WebService;

import widgets.PlayFulBetButton;
import widgets.PlayFulBetEditText;
import widgets.PlayFulBetSpecialActionbarButton;
import widgets.PlayFulBetTextView;
import widgets.SpecialButtonClickListener;

public class DetallePremioActivity extends MasterActivitySecondLevel {

	public static final String EXTRA_URL_IMAGE = "URL_IMAGE";
	/**
	 * Intent extra key under which onCreate expects the Premio object.
	 */
	public static final String EXTRA_PREMIO = "EXTRA_PREMIO";

	private Premio premio;
	/**
	 * Assigned in configView, so it stays null until the pending-plays request returns.
	 */
	ImageView imatge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detalle_premio_layout);

		// The launching intent must carry a Premio under EXTRA_PREMIO; without extras, getExtras()
		// returns null and this line throws, and a value of another type fails the cast.
		premio = (Premio) getIntent().getExtras().get(EXTRA_PREMIO);

		// The views are filled only once this asynchronous request answers, so the layout keeps
		// its default content until then.
		getUserPendingInfo();

	}

	@Override
	protected void onResume() {
		super.onResume();

		configuraActionBar();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 2222 is the request code goToGanaCoins uses, so this handles the result of
		// GanaCoinsActivity.
		case 2222:
			// Passes the profile result on to this activity's own caller by setting the same code
			// and finishing.
			if (resultCode == DetalleEventoAcitivity.GO_PERFIL_RESULT) {
				goToPefil();
			}
			break;

		default:
			break;
		}
	}

	private void getUserPendingInfo() {

		preparaDialog();

		// The session id is sent as its String.valueOf text; the callback reports a list of
		// JugadaPendiente.
		WebService.getInstance().getUserPendiente(this, String.valueOf(PlayFulBetApplication.getCurrentUser().getSession().getId()),
				new WebService.PlayFullBetCallBack<JugadaPendiente>() {

					@Override
					public void onSuccess(ArrayList<JugadaPendiente> result) {
						amagaDialog();
						// Any non-empty list counts as pending, e.g. one pending play hides the
						// claim form.
						configView(result.size() > 0);
					}

					@Override
					public void onError(PlayFullBetError error) {
						amagaDialog();
						// An error is treated like having no pending plays, so the form can still
						// be shown if points allow.
						configView(false);
					}

					@Override
					public void onFailure(Exception e) {
						amagaDialog();
						configView(false);
					}
				});

	}

	private void configView(boolean pending) {

		// pongo el título
		PlayFulBetTextView title = (PlayFulBetTextView) findViewById(R.id.detallePremioTitle);
		title.setText(premio.getTitle());

		// le asigno el click al boton para ver la decripcion.
		PlayFulBetButton description = (PlayFulBetButton) findViewById(R.id.detallePremioDescrioptionButton);
		description.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				preparaDialog();
				// The id goes through Double, so an id of 7 is sent as "7.0", while pedirPremio
				// sends Integer.toString, giving "7".
				WebService.getInstance().getPrizeDesc(DetallePremioActivity.this, new Double(premio.getId()).toString(),
						new WebService.PlayFullBetCallBack<Premio>() {

							@Override
							public void onSuccess(ArrayList<Premio> result) {
								amagaDialog();
								// The description dialog opens only when exactly one prize comes
								// back; a null, empty or longer list closes the progress dialog
								// and shows nothing.
								if (result != null && result.size() == 1) {

									// The dialog is 50 pixels narrower than the width
									// GalveDex.getScreenWidht reports, e.g. 720 gives 670, and
									// fills the parent in height.
									LayoutParams llp = new LayoutParams(GalveDex.getScreenWidht(DetallePremioActivity.this) - 50,
											LayoutParams.FILL_PARENT);

									Dialog dialog = new Dialog(DetallePremioActivity.this);
									dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
									View view = getLayoutInflater().inflate(R.layout.premio_dialog_layout, null);
									dialog.addContentView(view, llp);

									PlayFulBetTextView desc = (PlayFulBetTextView) view.findViewById(R.id.premioDialogDescription);

									// The description is parsed as HTML, so tags in it are
									// rendered rather than shown as text.
									desc.setText(Html.fromHtml(result.get(0).getDescription()));

									dialog.show();

								}
							}

							@Override
							public void onError(PlayFullBetError error) {
								amagaDialog();
							}

							@Override
							public void onFailure(Exception e) {
								amagaDialog();
							}
						});
			}
		});

		// ahora pongo la imagen
		imatge = (ImageView) findViewById(R.id.imatge);
		// The image URL comes straight from the prize and is loaded into imatge by the shared
		// ImageLoader instance.
		ImageLoader.getInstance().displayImage(premio.getImageUrl(), this.imatge);

		configFormulario(pending);

	}

	private void configFormulario(final boolean pending) {

		// Equal points are enough, e.g. 500 points against a price of 500 reaches the form branch;
		// 499 hides everything.
		if (PlayFulBetApplication.getCurrentUser().getSession().getPoints() >= premio.getPrice()) {

			// With a pending play the form is replaced by the coins-in-play notice in the else
			// branch.
			if (!pending) {

				// me quedo con los editText
				final PlayFulBetEditText name = (PlayFulBetEditText) findViewById(R.id.detallePremioNombre);
				final PlayFulBetEditText surnames = (PlayFulBetEditText) findViewById(R.id.detallePremioApellidos);
				final PlayFulBetEditText address = (PlayFulBetEditText) findViewById(R.id.detallePremioDireccion);
				final PlayFulBetEditText country = (PlayFulBetEditText) findViewById(R.id.detallePremioPais);
				final PlayFulBetEditText state = (PlayFulBetEditText) findViewById(R.id.detallePremioProvincia);
				final PlayFulBetEditText city = (PlayFulBetEditText) findViewById(R.id.detallePremioCiudad);
				final PlayFulBetEditText postalCode = (PlayFulBetEditText) findViewById(R.id.detallePremioPostalCode);
				final PlayFulBetEditText email = (PlayFulBetEditText) findViewById(R.id.detallePremioEmail);
				final PlayFulBetEditText nif = (PlayFulBetEditText) findViewById(R.id.detallePremioNIF);
				final PlayFulBetEditText phone = (PlayFulBetEditText) findViewById(R.id.detallePremioTelefono);
				final PlayFulBetTextView birthdate = (PlayFulBetTextView) findViewById(R.id.detallePremioFecha);
				final PlayFulBetEditText comments = (PlayFulBetEditText) findViewById(R.id.detallePremioComentarios);

				// For a non-physical prize only the NIF, birth date and comments remain visible,
				// matching the fields checkFields validates for that case.
				if (!premio.isPhysical()) {
					name.setVisibility(View.GONE);
					surnames.setVisibility(View.GONE);
					address.setVisibility(View.GONE);
					country.setVisibility(View.GONE);
					state.setVisibility(View.GONE);
					city.setVisibility(View.GONE);
					postalCode.setVisibility(View.GONE);
					email.setVisibility(View.GONE);
					phone.setVisibility(View.GONE);
				}

				// asignamos los listeners a los editext para mostrar el
				// keyboard en el campo siguiente
				name.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				// Each field's NEXT action moves the keyboard to the following field, giving the
				// order name, surnames, address, country, state, city, postal code, email, NIF,
				// then phone or birth date.
				name.setOnEditorActionListener(new OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_NEXT) {
							GalveDex.showKeyboard(DetallePremioActivity.this, surnames);
							return true;
						}
						return false;
					}
				});

				surnames.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				surnames.setOnEditorActionListener(new OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_NEXT) {
							GalveDex.showKeyboard(DetallePremioActivity.this, address);
							return true;
						}
						return false;
					}
				});

				address.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				address.setOnEditorActionListener(new OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_NEXT) {
							GalveDex.showKeyboard(DetallePremioActivity.this, country);
							return true;
						}
						return false;
					}
				});

				country.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				country.setOnEditorActionListener(new OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_NEXT) {
							GalveDex.showKeyboard(DetallePremioActivity.this, state);
							return true;
						}
						return false;
					}
				});

				state.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				state.setOnEditorActionListener(new OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_NEXT) {
							GalveDex.showKeyboard(DetallePremioActivity.this, city);
							return true;
						}
						return false;
					}
				});

				city.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				city.setOnEditorActionListener(new OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_NEXT) {
							GalveDex.showKeyboard(DetallePremioActivity.this, postalCode);
							return true;
						}
						return false;
					}
				});

				postalCode.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				postalCode.setOnEditorActionListener(new OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_NEXT) {
							GalveDex.showKeyboard(DetallePremioActivity.this, email);
							return true;
						}
						return false;
					}
				});

				email.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				email.setOnEditorActionListener(new OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_NEXT) {
							GalveDex.showKeyboard(DetallePremioActivity.this, nif);
							return true;
						}
						return false;
					}
				});

				nif.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				nif.setOnEditorActionListener(new OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_NEXT) {
							// Phone is hidden for non-physical prizes, so NIF jumps straight to
							// the date picker instead.
							if (premio.isPhysical()) {
								GalveDex.showKeyboard(DetallePremioActivity.this, phone);
							} else {
								showDatePicker(birthdate);
							}
							return true;
						}
						return false;
					}
				});

				phone.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				phone.setOnEditorActionListener(new OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						// Unlike the other fields, any editor action here, not only NEXT, closes
						// the keyboard and opens the date picker.
						GalveDex.hideKeyboard(DetallePremioActivity.this);
						showDatePicker(birthdate);
						return true;
					}
				});

				// The birth date is a text view, not an edit field, so it can only be set through
				// the picker.
				birthdate.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						showDatePicker(birthdate);

					}
				});

				// asignamos el click listener al botón de acabar
				PlayFulBetSpecialActionbarButton pedir = (PlayFulBetSpecialActionbarButton) findViewById(R.id.detallePremioPedirButton);
				pedir.setTitle(getString(R.string.pedirPremio));
				pedir.setOnSpecialClickListener(new SpecialButtonClickListener() {

					@Override
					public void onClick(View view) {

						// Hidden fields are still read and passed; checkFields ignores them unless
						// the prize is physical.
						if (checkFields(name.getText().toString(), surnames.getText().toString(), address.getText().toString(), country.getText().toString(),
								state.getText().toString(), city.getText().toString(), postalCode.getText().toString(), email.getText().toString(), nif.getText()
										.toString(), phone.getText().toString(), birthdate.getText().toString())) {
							// Every outcome below reaches amagaDialog: both callbacks and the
							// ParseException catch.
							preparaDialog();
							try {

								// Comments are sent without validation, and the birth date text is
								// parsed back to a Date in the same dd/MM/yyyy pattern the picker
								// writes.
								WebService.getInstance().pedirPremio(DetallePremioActivity.this, Integer.toString(premio.getId()), premio.getVariantId(), name.getText().toString(),
										surnames.getText().toString(), address.getText().toString(), country.getText().toString(), state.getText().toString(), city.getText()
												.toString(), postalCode.getText().toString(), email.getText().toString(), nif.getText().toString(), phone.getText().toString(),
										GalveDex.stringToDate(birthdate.getText().toString(), "dd/MM/yyyy"), comments.getText().toString(),
										new WebService.PlayFullBetAPIReponseCallback() {

											@Override
											public void onResponse(String response) {
												// Any response text is accepted here; only the
												// progress dialog is closed.
												amagaDialog();
											}

											@Override
											public void onFailure(Exception e) {
												amagaDialog();
												GalveDex.showSimpleMessage(DetallePremioActivity.this, getString(R.string.error_conexion));
											}
										});

							} catch (ParseException e) {
								// stringToDate is declared to throw ParseException, so a date that
								// checkFields accepted can still land here; the request is then
								// not sent.
								LogBZ.printStackTrace(e);
								amagaDialog();
							}

						}
					}
				});

				// Si llgeo aqui no hace falta que muestre el aviso de coins
				// useds
				findViewById(R.id.premioCoinsInPlayLayout).setVisibility(View.GONE);

			} else {

				// Pending plays hide the whole form and show the notice instead.
				findViewById(R.id.premioFormularioLayout).setVisibility(View.GONE);
				findViewById(R.id.premioCoinsInPlayLayout).setVisibility(View.VISIBLE);

			}

		} else {
			// si no tengo los coins para pedir premio oculto el formulario y
			// el aviso de coins
			findViewById(R.id.premioFormularioLayout).setVisibility(View.GONE);
			// Without enough points neither the form nor the notice is shown, leaving only title,
			// description and image.
			findViewById(R.id.premioCoinsInPlayLayout).setVisibility(View.GONE);
		}

	}

	private void showDatePicker(final PlayFulBetTextView textView) {
		// cojo calendar y le quito 1 día
		Calendar cal = Calendar.getInstance();
		// The picker opens on yesterday, e.g. on 10 March it starts at 9 March.
		cal.add(Calendar.DAY_OF_MONTH, -1);

		DatePickerDialog.OnDateSetListener d = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

				// monthOfYear is zero-based, as GregorianCalendar expects, so picking 5 March 2000
				// yields month 2 and the text "05/03/2000" at local midnight.
				Date selectedDate = new GregorianCalendar(year, monthOfYear, dayOfMonth).getTime();

				textView.setText(GalveDex.dateToString(selectedDate, "dd/MM/yyyy"));

				// Closes the dialog stored in the field, which is the one created by the latest
				// showDatePicker call.
				dateDialog.dismiss();
			}
		};
		// A new dialog is built on each call and replaces the previous one in dateDialog.
		dateDialog = new DatePickerDialog(DetallePremioActivity.this, d, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

		// Hides the calendar view so the picker shows only its date controls.
		dateDialog.getDatePicker().setCalendarViewShown(false);
		try {
			// Days after today cannot be chosen; if setting the limit throws, the exception is
			// logged and the picker is still shown without it.
			dateDialog.getDatePicker().setMaxDate(new Date().getTime());
		} catch (Exception ex) {
			LogBZ.printStackTrace(ex);
		}
		dateDialog.show();

	}

	/**
	 * Shared between showDatePicker and its listener so the listener can dismiss the dialog it
	 * belongs to.
	 */
	DatePickerDialog dateDialog = null;

	/**
	 * Checks fields in a fixed order and stops at the first failure, showing only that field's
	 * message. Address fields, email and phone are required only for physical prizes, while NIF
	 * and birth date are always checked.
	 */
	private boolean checkFields(final String name, final String surnames, final String address, final String country, final String state, final String city,
			final String postalCode, final String email, final String nif, final String phone, String date) {

		// Blank means empty after trim, so a name of only spaces fails.
		if (premio.isPhysical() && name.trim().equals("")) {
			GalveDex.showSimpleMessage(this, getString(R.string.detallePremioErrorName));
			return false;
		}

		if (premio.isPhysical() && surnames.trim().equals("")) {
			GalveDex.showSimpleMessage(this, getString(R.string.detallePremioErrorSurname));
			return false;
		}

		if (premio.isPhysical() && address.trim().equals("")) {
			GalveDex.showSimpleMessage(this, getString(R.string.detallePremioErrorAddress));
			return false;
		}

		if (premio.isPhysical() && country.trim().equals("")) {
			GalveDex.showSimpleMessage(this, getString(R.string.detallePremioErrorCountry));
			return false;
		}

		if (premio.isPhysical() && state.trim().equals("")) {
			GalveDex.showSimpleMessage(this, getString(R.string.detallePremioErrorState));
			return false;
		}

		if (premio.isPhysical() && city.trim().equals("")) {
			GalveDex.showSimpleMessage(this, getString(R.string.detallePremioErrorCity));
			return false;
		}

		if (premio.isPhysical() && postalCode.trim().equals("")) {
			GalveDex.showSimpleMessage(this, getString(R.string.detallePremioErrorPostalCode));
			return false;
		}

		// Email goes through GalveDex.checkEmail rather than a blank test, and only for physical
		// prizes.
		if (premio.isPhysical() && !GalveDex.checkEmail(email)) {
			GalveDex.showSimpleMessage(this, getString(R.string.detallePremioErrorEmail));
			return false;
		}

		// Applied to every prize, physical or not, so the NIF is always required to pass
		// GalveDex.DNIvalidation.
		if (!GalveDex.DNIvalidation(nif)) {
			GalveDex.showSimpleMessage(this, getString(R.string.detallePremioErrorNif));
			return false;
		}

		if (premio.isPhysical() && phone.trim().equals("")) {
			GalveDex.showSimpleMessage(this, getString(R.string.detallePremioErrorPhone));
			return false;
		}

		// An empty date fails before any parsing is tried.
		if (date.trim().equals("")) {
			GalveDex.showSimpleMessage(this, getString(R.string.detallePremioErrorDate));
			return false;
		} else {
			try {
				// The parsed date must be strictly before now; with the picker's local-midnight
				// dates, today's date still passes because midnight precedes the current time.
				if (!GalveDex.stringToDate(date, "dd/MM/yyyy").before(new Date())) {
					GalveDex.showSimpleMessage(this, getString(R.string.detallePremioErrorDate));
					return false;
				}
			} catch (ParseException e) {
				LogBZ.printStackTrace(e);
				GalveDex.showSimpleMessage(this, getString(R.string.detallePremioErrorDate));
				return false;
			}
		}

		return true;
	}

	private void goToPefil() {

		// Uses the result code that onActivityResult checks, so the request to go to the profile
		// travels back up the activity chain.
		setResult(DetalleEventoAcitivity.GO_PERFIL_RESULT);
		finish();

	}

	private void goToGanaCoins() {
		Intent i = new Intent(getActivity(), GanaCoinsActivity.class);
		// Request code 2222 routes the result to the case in onActivityResult.
		startActivityForResult(i, 2222);
	}

}
