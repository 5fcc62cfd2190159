/*
 * Supplies list rows for a collection of Premio items, each showing an image loaded from a URL, a
 * title, a price with a coins suffix, and a layout shown only when the current user's session
 * points cover the price. The constructor computes one image size from the screen width, and that
 * size is applied to each newly inflated row. Rows are recycled through a ViewHolder kept as the
 * view's tag. With no list set, the adapter reports zero rows.
 */
package adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import application.PlayFulBetApplication;

import com.galvedex.BZScreenHelper;
import com.mibezo.mobile_application.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import model.Premio;

import utils.MasterActivity;

import widgets.PlayFulBetTextView;
import widgets.RoundedSideLayout;

public class PremiosAdapter extends BaseAdapter {
	private ArrayList<Premio> premios;
	private RelativeLayout.LayoutParams imgParams;
	// width / height ratio of the prize image
	private static final double IMG_FACTOR = 1.0733;
	
	public PremiosAdapter() {
		int width = (int)(BZScreenHelper.getScreenWidth(MasterActivity.getActivity()) / 2.5);
		// Height keeps the fixed width/height ratio; for example, a 1080-pixel-wide screen gives
		// width 432 and height (int)(432 / 1.0733) = 402.
		int height = (int)(width / IMG_FACTOR);
		imgParams = new RelativeLayout.LayoutParams(width, height);
		imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
	}
	
	@Override
	public int getCount() {
		if(this.premios!=null)
			return this.premios.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		if(this.premios!=null)
			return this.premios.get(position);
		else
			return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids do not tell items apart.
		return 0;
	}

	@Override
	public View getView (int position, View convertView, ViewGroup arg2) {	
		ViewHolder holder = null;

		if (convertView == null) {				
			holder = new ViewHolder();

			convertView = MasterActivity.getActivity().getLayoutInflater().inflate(R.layout.premio_cell, null);
			
			holder.img = (ImageView) convertView.findViewById(R.id.cellPremioImg);
			holder.imgLayout = (RelativeLayout)holder.img.getParent();
			// Params are applied only when a row is inflated; recycled rows keep them, and all
			// rows share this one LayoutParams instance.
			holder.img.setLayoutParams(imgParams);
			
			holder.title = (PlayFulBetTextView) convertView.findViewById(R.id.cellPremioTitle);
			holder.price = (PlayFulBetTextView) convertView.findViewById(R.id.cellPremioPrice);
			
			holder.pidelo = (RoundedSideLayout) convertView.findViewById(R.id.premioPideloLayout);
			
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Premio p = (Premio)this.getItem(position);
		ImageLoader.getInstance().displayImage(p.getImageUrl(),holder.img);
		
		holder.title.setText(p.getTitle());
		holder.price.setText(PlayFulBetApplication.formatPoints(p.getPrice())+" "+MasterActivity.getActivity().getString(R.string.coins));
		
		// A price equal to the session points still counts as affordable and shows the layout.
		if(p.getPrice()<=PlayFulBetApplication.getCurrentUser().getSession().getPoints())
			holder.pidelo.setVisibility(View.VISIBLE);
		else
			holder.pidelo.setVisibility(View.GONE);
			
		
		return convertView;
	}

	public ArrayList<Premio> getPremios() {
		return premios;
	}

	public void setPremios(ArrayList<Premio> premios) {
		// Stores the caller's list reference and triggers no refresh, so the caller must tell the
		// list to redraw.
		this.premios = premios;
	}



	/**
	 * Holds child views found once at inflation so recycled rows skip findViewById.
	 */
	private class ViewHolder{
		RelativeLayout imgLayout;
		ImageView img;
		PlayFulBetTextView title;
		PlayFulBetTextView price;
		RoundedSideLayout pidelo;
	}
	
}
