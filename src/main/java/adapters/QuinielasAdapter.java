/*
 * Feeds a list view with quiniela rows built from the eventos_cell layout, one row per element of
 * a list that callers replace through setQuinielas. getView reuses a recycled row when one is
 * passed in and finds its child views through the ViewHolder stored in the row's tag. It then
 * binds the date, name, sport colour and icon, inscription count, a played marker, the action
 * label and up to three friend avatars. The list starts empty and may be set to null, in which
 * case getCount reports zero rows.
 */
package adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import application.PlayFulBetApplication;

import com.galvedex.images.RoundedImageView;
import com.mibezo.mobile_application.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import model.Quiniela;
import model.User;

import utils.FontsHelper;
import utils.NumberHelper;

import widgets.PlayFulBetTextView;

public class QuinielasAdapter extends BaseAdapter {
	/**
	 * Starts empty so the list view shows no rows before setQuinielas is called; setQuinielas
	 * stores the caller's reference rather than a copy.
	 */
	private ArrayList<Quiniela> quinielas = new ArrayList<Quiniela>();
	private Activity activity;

	public QuinielasAdapter(Activity act){
		this.activity = act;
	}

	public int getCount() {
		// A null list counts as zero rows, so the list view never asks getView for a position.
		return this.quinielas != null?this.quinielas.size():0;
	}

	public Object getItem(int position) {
		if(this.quinielas!=null)
			return this.quinielas.get(position);
		else
			return null;
	}

	/**
	 * Every row reports id 0, so callers cannot tell rows apart by id.
	 */
	public long getItemId(int arg0) {
		return 0;
	}

	public View getView (int position, View convertView, ViewGroup arg2) {	
		ViewHolder holder = null;

		// Inflation and the findViewById lookups happen only for brand-new rows; recycled rows get
		// their views back from the tag set below.
		if (convertView == null) {				
			holder = new ViewHolder();

			convertView = activity.getLayoutInflater().inflate(R.layout.eventos_cell, null);

			holder.fecha = (PlayFulBetTextView) convertView.findViewById(R.id.fecha);
			holder.rivales = (PlayFulBetTextView) convertView.findViewById(R.id.rivales);	
			holder.imatge = (ImageView)  convertView.findViewById(R.id.imagenpelota);
			holder.rootlayout = (RelativeLayout) convertView.findViewById(R.id.rootlayout);
			holder.checkedlayout = (ImageView) convertView.findViewById(R.id.userPlayed);

			holder.players = (PlayFulBetTextView) convertView.findViewById(R.id.numPlayers);

			holder.friend1 = (RoundedImageView) convertView.findViewById(R.id.eventoFriendImg1);
			holder.friend2 = (RoundedImageView) convertView.findViewById(R.id.eventoFriendImg2);
			holder.friend3 = (RoundedImageView) convertView.findViewById(R.id.eventoFriendImg3);
			holder.jugar = (PlayFulBetTextView) convertView.findViewById(R.id.eventoCellJugarText);
			

			holder.playersLayout = (LinearLayout) convertView.findViewById(R.id.eventoNumPlayersLayout);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}



		// The position is within getCount here, so the list is non-null.
		Quiniela quiniela = (Quiniela) this.getItem(position);

		holder.fecha.setText(quiniela.calcParsedDate(this.activity));
		
		holder.rivales.setText(quiniela.getName());
		holder.rivales.setTypeface(FontsHelper.getInstance().getBold());
		
		// The background drawable is looked up in the application's colour map by sport id, so
		// rows of the same sport share a colour.
		holder.rootlayout.setBackgroundResource(PlayFulBetApplication.getColorHash(this.activity).get(quiniela.getSport().getId()));
		ImageLoader.getInstance().displayImage(quiniela.getSport().getMobile_icon_url(),holder.imatge);
		
		holder.players.setText(NumberHelper.humanize(quiniela.getInscriptions()));

		// Both branches set visibility and selection, because a recycled row keeps whatever the
		// previous quiniela left.
		if (quiniela.isWithBets()) {
			holder.checkedlayout.setVisibility(View.VISIBLE);
			holder.playersLayout.setSelected(true);
		} 
		else {
			holder.checkedlayout.setVisibility(View.GONE);
			holder.playersLayout.setSelected(false);
		}
		
		// The verEvento label is used once the start date has passed or the user already bet, and
		// jugar is used only for a future event without bets. For example, a quiniela that started
		// yesterday with no bets still shows verEvento.
		if(quiniela.getStartDate().before(new Date()) || quiniela.isWithBets()) {
			holder.jugar.setText(this.activity.getString(R.string.verEvento));
		}
		else {
			holder.jugar.setText(this.activity.getString(R.string.jugar));
		}

		
		// The friends map is keyed by users, and the first three keys in the map's iteration order
		// fill the three avatar slots. Further keys are still iterated but match no case, so they
		// are ignored.
		if(quiniela.getFriends() != null){
			if (quiniela.getFriends().size() > 0) {
				Iterator itr = quiniela.getFriends().keySet().iterator();
				int it = 0;
				while (itr.hasNext()){
					User ususario = (User) itr.next();
					switch (it) {
					case 0:

						ImageLoader.getInstance().displayImage(ususario.getAvatar(),holder.friend1);

						break;
					case 1:

						ImageLoader.getInstance().displayImage(ususario.getAvatar(),holder.friend2);

						break;
					case 2:

						ImageLoader.getInstance().displayImage(ususario.getAvatar(),holder.friend3);

						break;
					}
					it++;
				}
			}

			// The slot count follows the map size. For example, two friends show friend1 and
			// friend2 and hide friend3, which clears any avatar left visible from an earlier
			// binding of this row.
			if (quiniela.getFriends().size() == 0) {
				holder.friend1.setVisibility(View.GONE);
				holder.friend2.setVisibility(View.GONE);
				holder.friend3.setVisibility(View.GONE);

			} 
			else if (quiniela.getFriends().size() == 1) {
				holder.friend1.setVisibility(View.VISIBLE);
				holder.friend2.setVisibility(View.GONE);
				holder.friend3.setVisibility(View.GONE);
			} 
			else if (quiniela.getFriends().size() == 2) {
				holder.friend1.setVisibility(View.VISIBLE);
				holder.friend2.setVisibility(View.VISIBLE);
				holder.friend3.setVisibility(View.GONE);
			} 
			else if (quiniela.getFriends().size() >= 3) {
				holder.friend1.setVisibility(View.VISIBLE);
				holder.friend2.setVisibility(View.VISIBLE);
				holder.friend3.setVisibility(View.VISIBLE);
			}
		}
		else {
			// A null friends map hides all three slots, just as an empty one does.
			holder.friend1.setVisibility(View.GONE);
			holder.friend2.setVisibility(View.GONE);
			holder.friend3.setVisibility(View.GONE);
		}
		return convertView;
	}

	public ArrayList<Quiniela> getQuinielas() {
		return quinielas;
	}

	public void setQuinielas(ArrayList<Quiniela> porras) {
		this.quinielas = porras;
	}


	/**
	 * Caches the row's child views so getView does not repeat findViewById on every bind.
	 */
	private class ViewHolder{
		PlayFulBetTextView fecha;
		PlayFulBetTextView rivales;
		ImageView imatge;
		PlayFulBetTextView players;
		LinearLayout playersLayout;
		RelativeLayout rootlayout;
		ImageView  checkedlayout;
		RoundedImageView friend1;
		RoundedImageView friend2;
		RoundedImageView friend3;
		PlayFulBetTextView jugar;
	}
}
