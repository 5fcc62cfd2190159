/*
 * Shows achievements as rows holding an image and a name, reusing rows through a ViewHolder kept
 * in each row's tag. The list starts null, so the adapter reports no rows until setMedallas
 * supplies one.
 */
package adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mibezo.mobile_application.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import model.Achievement;

import widgets.PlayFulBetTextView;

public class MedallasAdapter extends BaseAdapter {

	private ArrayList<Achievement> medallas;
	private Activity context;

	public MedallasAdapter(Activity context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is not called and the list shows empty.
		return (medallas != null) ? medallas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (medallas != null) ? medallas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();

			convertView = context.getLayoutInflater().inflate(
					R.layout.medalla_cell, null);

			holder.name = (PlayFulBetTextView) convertView
					.findViewById(R.id.medallaCellName);
			holder.img = (ImageView) convertView
					.findViewById(R.id.medallaCellImg);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Achievement achievement = (Achievement) getItem(position);

		// The image address and the holder's ImageView go to the shared ImageLoader, which sets
		// the image on that view, replacing what a recycled row showed.
		ImageLoader.getInstance().displayImage(achievement.getImage(),
				holder.img);
		holder.name.setText(achievement.getAchievement());

		return convertView;
	}

	public ArrayList<Achievement> getMedallas() {
		return medallas;
	}

	/**
	 * The adapter does not notify its list view here, so a caller needs notifyDataSetChanged for
	 * the new rows to appear.
	 */
	public void setMedallas(ArrayList<Achievement> medallas) {
		this.medallas = medallas;
	}

	private class ViewHolder {
		PlayFulBetTextView name;
		ImageView img;
	}

}
