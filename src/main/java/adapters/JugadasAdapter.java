/*
 * Feeds a list view with one row per Bet, showing its event name, event date, chosen option, odds,
 * formatted points and state. Rows are inflated from jugadas_cell through the activity returned by
 * MasterActivity.getActivity(), and a ViewHolder kept in each row's tag caches the text views so
 * recycled rows skip the lookups. The list is held by reference, not copied, so changes made by
 * the caller show up on the next redraw.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import application.PlayFulBetApplication;

import com.mibezo.mobile_application.R;

import java.util.ArrayList;

import model.Bet;

import utils.MasterActivity;

import widgets.PlayFulBetTextView;

public class JugadasAdapter extends BaseAdapter {

	ArrayList<Bet> jugadas = new ArrayList<Bet>();
	Context context;

	public JugadasAdapter(ArrayList<Bet> objects, Context ctx) {
		jugadas = objects;
		context = ctx;
	}

	/**
	 * Swaps a null list for a new empty one before returning it, so callers of this getter always
	 * get a list; getCount and getItem read the field directly.
	 */
	public ArrayList<Bet> getJugadas() {
		if (jugadas == null)
			jugadas = new ArrayList<Bet>();
		return jugadas;
	}

	public void setJugadas(ArrayList<Bet> jugadas) {
		this.jugadas = jugadas;
	}

	@Override
	public int getCount() {
		return jugadas.size();
	}

	@Override
	public Bet getItem(int position) {
		return jugadas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;// View reutilization
		// A null convertView means no recycled row is available, so one is inflated and its views
		// are looked up once.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = MasterActivity.getActivity()
					.getLayoutInflater().inflate(R.layout.jugadas_cell, null);

			holder.fecha = (PlayFulBetTextView) convertView
					.findViewById(R.id.fecha);
			holder.equipos = (PlayFulBetTextView) convertView
					.findViewById(R.id.equipos);
			holder.opciontextview = (PlayFulBetTextView) convertView
					.findViewById(R.id.opciontextview);
			holder.opcionvalue = (PlayFulBetTextView) convertView
					.findViewById(R.id.opciontextviewvalue);
			holder.cuotatextview = (PlayFulBetTextView) convertView
					.findViewById(R.id.cuotatextview);
			holder.cuotavalue = (PlayFulBetTextView) convertView
					.findViewById(R.id.cuotavalue);
			holder.coinstextview = (PlayFulBetTextView) convertView
					.findViewById(R.id.coinstextview);
			holder.coinsvalue = (PlayFulBetTextView) convertView
					.findViewById(R.id.coinsvalue);
			holder.estado = (PlayFulBetTextView) convertView
					.findViewById(R.id.estadovalue);

			// Stores the holder so the else branch can fetch it when the row is reused.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}



		// Every shown field is rewritten on each call, because a recycled row still holds the
		// previous bet's text.
		holder.equipos.setText(getItem(position).getEvento().getName());
		holder.fecha.setText(getItem(position).getEvento()
				.calcParsedDate(context));

		// Setting opcion

		holder.opcionvalue.setText(" " + getItem(position).getOptionMarket().getName());


		// Setting cuota
		holder.cuotavalue.setText(new Double(getItem(position).getOdds())
				.toString());
		// Odds are printed with Double.toString, so 1.5 shows as "1.5", while points go through
		// formatPoints after being boxed as a Long.
		holder.coinsvalue.setText(PlayFulBetApplication
				.formatPoints(new Long(getItem(position).getPoints())));

		// Set estado
		holder.estado.setText(getItem(position).getState());

		return convertView;
	}

	private class ViewHolder {

		PlayFulBetTextView fecha, equipos, opciontextview, opcionvalue,
				cuotatextview, cuotavalue, coinstextview, coinsvalue, estado;
	}

}
