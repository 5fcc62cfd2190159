/*
 * Feeds a list view with bet rows, one cell per Porra. getView inflates a cell only when no
 * recycled view is given and keeps the cell's child views in a ViewHolder stored as its tag. It
 * then fills in the date, name, player count, played mark, action label and up to three friend
 * avatars from the item. The list starts empty and is replaced as a whole through setPorras.
 */
package adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galvedex.images.RoundedImageView;
import com.mibezo.mobile_application.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import model.Porra;
import model.User;

import utils.FontsHelper;
import utils.NumberHelper;

import widgets.PlayFulBetTextView;

public class PorrasAdapter extends BaseAdapter {

	private ArrayList<Porra> porras;
	private Activity activity;

	public PorrasAdapter(Activity activity) {
		porras = new ArrayList<Porra>();
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// A null list, possible after setPorras(null), counts as empty rather than failing.
		return (porras != null) ? porras.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (porras != null) ? porras.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Only a fresh view is inflated and searched; a recycled one brings its holder in the tag.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = activity.getLayoutInflater().inflate(
					R.layout.eventos_cell, null);

			holder.fecha = (PlayFulBetTextView) convertView
					.findViewById(R.id.fecha);
			holder.rivales = (PlayFulBetTextView) convertView
					.findViewById(R.id.rivales);
			holder.imatge = (ImageView) convertView
					.findViewById(R.id.imagenpelota);
			holder.rootlayout = (RelativeLayout) convertView
					.findViewById(R.id.rootlayout);
			holder.checkedlayout = (ImageView) convertView
					.findViewById(R.id.userPlayed);
			holder.players = (PlayFulBetTextView) convertView
					.findViewById(R.id.numPlayers);
			holder.playersLayout = (LinearLayout) convertView
					.findViewById(R.id.eventoNumPlayersLayout);
			holder.jugar = (PlayFulBetTextView) convertView
					.findViewById(R.id.eventoCellJugarText);
			holder.friend1 = (RoundedImageView) convertView
					.findViewById(R.id.eventoFriendImg1);
			holder.friend2 = (RoundedImageView) convertView
					.findViewById(R.id.eventoFriendImg2);
			holder.friend3 = (RoundedImageView) convertView
					.findViewById(R.id.eventoFriendImg3);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Porra porra = (Porra) getItem(position);
		holder.fecha.setText(porra.calcParsedDate(activity));
		holder.rivales.setText(porra.getName());
		holder.rivales.setTypeface(FontsHelper.getInstance().getBold());
		// The background is set on every bind, so a recycled view does not keep the one from its
		// last row.
		holder.rootlayout.setBackgroundResource(R.drawable.cell_sport_green);
		ImageLoader.getInstance()
				.displayImage("", holder.imatge);
		holder.players.setText(NumberHelper.humanize(porra.getUsersPlayed()));

		// Rows where the user has bet show the check mark and select the players layout. Both are
		// reset otherwise, because the view may be recycled.
		if (porra.isWithBets()) {
			holder.checkedlayout.setVisibility(View.VISIBLE);
			holder.playersLayout.setSelected(true);
		} else {
			holder.checkedlayout.setVisibility(View.GONE);
			holder.playersLayout.setSelected(false);
		}
		// Events that have already started, or already have the user's bets, offer viewing instead
		// of playing.
		if (porra.getStartDate().before(new Date()) || porra.isWithBets())
			holder.jugar.setText(activity.getString(R.string.verEvento));
		else
			holder.jugar.setText(activity.getString(R.string.jugar));

		if (porra.getFriends() != null) {
			if (porra.getFriends().size() > 0) {
				// Friends are the keys of a map. The first three in its iteration order fill the
				// avatar slots, and any further ones are skipped.
				Iterator<User> iterator = porra.getFriends().keySet()
						.iterator();
				int indice = 0;
				while (iterator.hasNext()) {
					User ususario = iterator.next();
					switch (indice) {
					case 0:
						ImageLoader.getInstance().displayImage(
								ususario.getAvatar(), holder.friend1);
						break;
					case 1:
						ImageLoader.getInstance().displayImage(
								ususario.getAvatar(), holder.friend2);
						break;
					case 2:
						ImageLoader.getInstance().displayImage(
								ususario.getAvatar(), holder.friend3);
						break;
					}
					indice++;
				}
			}
			// Slots are shown to match the count: 0 hides all, 1 shows the first, 2 the first two,
			// and 3 or more show all three.
			if (porra.getFriends().size() == 0) {
				holder.friend1.setVisibility(View.GONE);
				holder.friend2.setVisibility(View.GONE);
				holder.friend3.setVisibility(View.GONE);
			} else if (porra.getFriends().size() == 1) {
				holder.friend1.setVisibility(View.VISIBLE);
				holder.friend2.setVisibility(View.GONE);
				holder.friend3.setVisibility(View.GONE);
			} else if (porra.getFriends().size() == 2) {
				holder.friend1.setVisibility(View.VISIBLE);
				holder.friend2.setVisibility(View.VISIBLE);
				holder.friend3.setVisibility(View.GONE);
			} else if (porra.getFriends().size() >= 3) {
				holder.friend1.setVisibility(View.VISIBLE);
				holder.friend2.setVisibility(View.VISIBLE);
				holder.friend3.setVisibility(View.VISIBLE);
			}
		} else {
			// Without a friend map all avatars are hidden, so a recycled view shows none from its
			// last row.
			holder.friend1.setVisibility(View.GONE);
			holder.friend2.setVisibility(View.GONE);
			holder.friend3.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Returns the adapter's own list object, so changes to it change what the rows show.
	 */
	public ArrayList<Porra> getPorras() {
		return porras;
	}

	/**
	 * Replaces the list object; no change notification is sent from here.
	 */
	public void setPorras(ArrayList<Porra> porras) {
		this.porras = porras;
	}

	/**
	 * Child views of one cell, found once and stored as the view's tag.
	 */
	private class ViewHolder {

		PlayFulBetTextView fecha, rivales, players, jugar;
		ImageView imatge;
		RelativeLayout rootlayout;
		ImageView checkedlayout;
		LinearLayout playersLayout;
		RoundedImageView friend1, friend2, friend3;

	}

}
