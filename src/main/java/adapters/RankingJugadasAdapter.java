/*
 * Builds ranking rows for a list of users. The first row uses the larger ranking_first_cell layout
 * and every later row uses ranking_cell. getItemViewType and getViewTypeCount declare the two row
 * kinds, so the list view hands getView only a recycled row of the same kind as the position being
 * bound. Each row shows username, bet count, experience points, a round avatar fetched
 * asynchronously with Ion over a solid blue square, and a background image. Layouts are inflated
 * through MasterActivity.getActivity(), while strings, colours and Ion use the context given to
 * the constructor.
 */
package adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import application.PlayFulBetApplication;

import com.galvedex.images.RoundedImageView;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.mibezo.mobile_application.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import model.User;

import utils.FontsHelper;
import utils.MasterActivity;

import widgets.PlayFulBetSpecialJuegaStaticButton;
import widgets.PlayFulBetTextView;

public class RankingJugadasAdapter extends BaseAdapter {

	
	/**
	 * Holds the list passed to the constructor or setJugadas itself, not a copy.
	 */
	ArrayList<User> users = new ArrayList<User>();
	Context context;
	
	
	public RankingJugadasAdapter(ArrayList<User> objects, Context ctx){
		
		users = objects;
		context=ctx;
	
	}
	
	public ArrayList<User> getJugadas() {
		return users;
	}

	public void setJugadas(ArrayList<User> jugadas) {
		this.users = jugadas;
	}
	
	
	@Override
	public int getItemViewType(int position) {
		// Only position 0 is type 0, which selects the first-cell layout and binding; every other
		// position is type 1.
		return position==0?0:1;
	}
	
	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType returns, here 0 and 1, or
		// recycling would mix the two layouts.
		return 2;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public User getItem(int arg0) {
		return users.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView (int position, View convertView, ViewGroup parent) {	
		ViewHolder holder = null;
		int type = getItemViewType(position);

			// A new row is inflated only when none is recycled; the type decides the layout, and
			// both branches look up the same ids.
			if (convertView == null) {				
				holder = new ViewHolder();


				if(type==0){
					convertView = MasterActivity.getActivity().getLayoutInflater().inflate(R.layout.ranking_first_cell, null);

					holder.rankingPosition = (PlayFulBetTextView) convertView.findViewById(R.id.rankingnumber);
					holder.username = (PlayFulBetTextView) convertView.findViewById(R.id.name);
					holder.apuestas = (PlayFulBetSpecialJuegaStaticButton) convertView.findViewById(R.id.apuestas);
					holder.follows = (PlayFulBetSpecialJuegaStaticButton) convertView.findViewById(R.id.follows);
					holder.followers = (PlayFulBetSpecialJuegaStaticButton) convertView.findViewById(R.id.followers);
					holder.userImg = (RoundedImageView) convertView.findViewById(R.id.userimg);
					holder.userimagebackground =  (RoundedImageView) convertView.findViewById(R.id.userimgbackground);
					holder.pxtext =  (PlayFulBetTextView) convertView.findViewById(R.id.pxtext);
					holder.stadiumlayout = (RelativeLayout) convertView.findViewById(R.id.stadiumlayout);
					holder.imatgeback = (ImageView) convertView.findViewById(R.id.imatgeback);
				}else{
					convertView = MasterActivity.getActivity().getLayoutInflater().inflate(R.layout.ranking_cell, null);

					holder.rankingPosition = (PlayFulBetTextView) convertView.findViewById(R.id.rankingnumber);
					holder.username = (PlayFulBetTextView) convertView.findViewById(R.id.name);
					holder.apuestas = (PlayFulBetSpecialJuegaStaticButton) convertView.findViewById(R.id.apuestas);
					holder.follows = (PlayFulBetSpecialJuegaStaticButton) convertView.findViewById(R.id.follows);
					holder.followers = (PlayFulBetSpecialJuegaStaticButton) convertView.findViewById(R.id.followers);
					holder.userImg = (RoundedImageView) convertView.findViewById(R.id.userimg);
					holder.userimagebackground =  (RoundedImageView) convertView.findViewById(R.id.userimgbackground);
					holder.pxtext =  (PlayFulBetTextView) convertView.findViewById(R.id.pxtext);
					holder.stadiumlayout = (RelativeLayout) convertView.findViewById(R.id.stadiumlayout);
					holder.imatgeback = (ImageView) convertView.findViewById(R.id.imatgeback);
					
				}

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

		// The first row never sets rankingPosition, so its layout alone decides what appears
		// there.
		if(type==0){

			holder.username.setText(getItem(position).getUsername());
			holder.apuestas.setTitle(PlayFulBetApplication.getK(getItem(position).getBets_count()));
			holder.apuestas.setSubTitle(context.getString(R.string.apuestas));
			holder.apuestas.getTitle().setPadding(5, 0, 0, 0);
			// These subtitles are fixed English strings, while the bets subtitle comes from a
			// string resource.
			holder.follows.setSubTitle("Follows");
			holder.followers.setSubTitle("Followers");
			
			holder.apuestas.getTitle().setTextColor(Color.BLACK);
			holder.apuestas.getTitle().setTypeface(FontsHelper.getInstance().getBold());
			
			holder.apuestas.getSubTitle().setTextColor(Color.BLACK);
			holder.follows.getSubTitle().setTextColor(Color.BLACK);
			holder.followers.getSubTitle().setTextColor(Color.BLACK);
			
			
			// Concatenating with an empty string turns the experience number into text, for
			// example 1200 becomes "1200".
			holder.pxtext.setText(getItem(position).getExperience()+"");

			final ViewHolder capturedHolder = holder;
			// The first row applies the fetched bitmap whenever one arrives, without checking
			// whether the row was rebound meanwhile.
			Ion.with(context)
			.load(getItem(position).getAvatar())
			.withBitmap()
			.asBitmap()
			.setCallback(new FutureCallback<Bitmap>() {

				@Override
				public void onCompleted(Exception e, Bitmap result) {
					if(result!=null)
						capturedHolder.userImg.setImageBitmap(result);
				}
			});


			// Each bind creates a new 45 by 45 ARGB bitmap filled with selectorblue and shows it
			// behind the avatar.
			Bitmap image = Bitmap.createBitmap(45, 45, Bitmap.Config.ARGB_8888);
			image.eraseColor(context.getResources().getColor(R.color.selectorblue));
			holder.userimagebackground.setImageBitmap(image);

			holder.userImg.setBackgroundColor(context.getResources().getColor(R.color.selectorblue));

		}else{

			// Ranks are one-based: position 4 shows "5".
			holder.rankingPosition.setText(new Integer(position+1).toString());
			holder.username.setText(getItem(position).getUsername());
			holder.username.setTextColor(Color.BLACK);
			holder.apuestas.setTitle(PlayFulBetApplication.getK(getItem(position).getBets_count()));
			holder.apuestas.setSubTitle(context.getString(R.string.apuestas));
			holder.follows.setSubTitle("Follows");
			holder.followers.setSubTitle("Followers");

			holder.apuestas.getTitle().setPadding(5, 0, 0, 0);
			holder.apuestas.getTitle().setTextColor(Color.BLACK);
			holder.apuestas.getTitle().setTypeface(FontsHelper.getInstance().getBold());
			holder.apuestas.getSubTitle().setTextColor(Color.BLACK);
			holder.follows.getSubTitle().setTextColor(Color.BLACK);
			holder.followers.getSubTitle().setTextColor(Color.BLACK);

			
			holder.pxtext.setText(getItem(position).getExperience()+"");

	
			final ViewHolder capturedHolder = holder;
			// the row may be reused for another player before the avatar arrives
			holder.userImg.setImageDrawable(null);
			// Tagging the avatar view with the user lets the callback below check that the row
			// still shows that user when the download ends.
			holder.userImg.setTag(getItem(position));
			Ion.with(context)
			.load(getItem(position).getAvatar())
			.withBitmap()
			.asBitmap()
			.setCallback(new FutureCallback<Bitmap>() {

				@Override
				public void onCompleted(Exception e, Bitmap result) {
					// The check uses reference equality against the user at this position when the
					// callback runs. If the row was rebound, or the list changed so another object
					// sits there, the tag differs and the bitmap is dropped.
					if(result!=null && capturedHolder.userImg.getTag() == getItem(position))
						capturedHolder.userImg.setImageBitmap(result);
				}
			});


			Bitmap image = Bitmap.createBitmap(45, 45, Bitmap.Config.ARGB_8888);
			image.eraseColor(context.getResources().getColor(R.color.selectorblue));
			holder.userimagebackground.setImageBitmap(image);

			holder.userImg.setBackgroundColor(context.getResources().getColor(R.color.selectorblue));


		}
		
		// Positions 0 to 2 load the user's profile background. Later rows get a fixed drawable,
		// which also replaces a background left by an earlier top-three binding of a reused row.
		if(position<3){
			ImageLoader.getInstance().displayImage(getItem(position).getProfile_background(),holder.imatgeback);
		}else{
			holder.imatgeback.setImageResource(R.drawable.ranking_cell_medium);
		}
		
		return convertView;
	}
	
	/**
	 * Both layouts fill the same holder fields, so one holder class serves both row types.
	 */
	private class ViewHolder{
		PlayFulBetTextView rankingPosition;
		PlayFulBetTextView username;
		PlayFulBetSpecialJuegaStaticButton apuestas;
		PlayFulBetSpecialJuegaStaticButton follows;
		PlayFulBetSpecialJuegaStaticButton followers;
		RoundedImageView  userImg;
		RoundedImageView  userimagebackground;
		PlayFulBetTextView pxtext;
		RelativeLayout stadiumlayout;
		ImageView imatgeback;
	}
}
