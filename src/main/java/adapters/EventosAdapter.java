/*
 * Fills the rows of a list view with event cells. getView either inflates a new cell or reuses a
 * recycled one, keeps its child views in a ViewHolder stored as the cell's tag, and then fills
 * them from the Event at that position. Each row shows the date, the name, a background and icon
 * picked by sport, a bets marker, a play or view label, a player count and up to three friend
 * avatars. A non-null sport given to the constructor replaces each event's own sport when picking
 * the background and icon.
 */
package adapters;

import android.content.Context;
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

import model.Event;
import model.Sport;

import utils.FontsHelper;
import utils.MasterActivity;
import utils.NumberHelper;

import widgets.PlayFulBetTextView;
import widgets.SpecialButtonClickListener;

public class EventosAdapter extends BaseAdapter{

	Context context;
	
	/**
	 * May be null; getCount and getItem then treat the list as empty.
	 */
	ArrayList<Event> eventos;
	
	Sport deporte;
	
	tipoAdapter tipo;
	
	public enum tipoAdapter {
		 tipoEventos, tipoSports
	}
	
	SpecialButtonClickListener escoltaJuega;
	
	/**
	 * Caches the cell's child views so that findViewById runs only once, when the cell is first
	 * inflated.
	 */
	private class ViewHolder {
		PlayFulBetTextView fecha;
		PlayFulBetTextView rivales;
		ImageView checkedlayout;
		ImageView imatge;
		PlayFulBetTextView players, jugar;
		RelativeLayout rootlayout;
		LinearLayout playersLayout;
		RoundedImageView friend1, friend2, friend3;
	
	}
	
	public EventosAdapter(ArrayList<Event> mEventos, Context mContext, tipoAdapter mtipo, Sport deport){
		eventos = new ArrayList<Event>();
		eventos = mEventos;
		context = mContext;
		deporte = deport;
		tipo = mtipo;
	}
	
	public SpecialButtonClickListener getEscoltaJuega() {
		return escoltaJuega;
	}

	public void setEscoltaJuega(SpecialButtonClickListener escoltaJuega) {
		this.escoltaJuega = escoltaJuega;
	}

	public ArrayList<Event> getEventos() {
		return eventos;
	}

	/**
	 * Replacing the list does not redraw the rows by itself; BaseAdapter redraws only after
	 * notifyDataSetChanged.
	 */
	public void setEventos(ArrayList<Event> eventos) {
		this.eventos = eventos;
	}

	@Override
	public int getCount() {
		return(eventos != null ? eventos.size() : 0);
	}

	@Override
	public Event getItem(int position) {
		// Returns null for a null list or an out-of-range position, such as position 5 with 5
		// events; getView then leaves the cell as it was.
		return( eventos != null && eventos.size() > position ? eventos.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		ViewHolder holder;
				
		// Only new cells are inflated and searched for their children; a recycled cell reuses the
		// holder stored in its tag.
		if (convertView == null) {
			
			holder = new ViewHolder();
			
			// Inflates through MasterActivity's current activity instead of the constructor's
			// context, and attaches no parent.
			convertView = MasterActivity.getActivity().getLayoutInflater().inflate(R.layout.eventos_cell, null);
			
			holder.fecha = (PlayFulBetTextView) convertView.findViewById(R.id.fecha);
			holder.rivales = (PlayFulBetTextView) convertView.findViewById(R.id.rivales);
			holder.imatge = (ImageView) convertView.findViewById(R.id.imagenpelota);
			holder.rootlayout = (RelativeLayout) convertView.findViewById(R.id.rootlayout);

			holder.checkedlayout = (ImageView) convertView.findViewById(R.id.userPlayed);
			holder.players = (PlayFulBetTextView) convertView.findViewById(R.id.numPlayers);
			
			holder.friend1 = (RoundedImageView) convertView.findViewById(R.id.eventoFriendImg1);
			holder.friend2 = (RoundedImageView) convertView.findViewById(R.id.eventoFriendImg2);
			holder.friend3 = (RoundedImageView) convertView.findViewById(R.id.eventoFriendImg3);
			holder.jugar = (PlayFulBetTextView)  convertView.findViewById(R.id.eventoCellJugarText);
			holder.playersLayout = (LinearLayout)  convertView.findViewById(R.id.eventoNumPlayersLayout);
	
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
				
		Event f = getItem(position);
		if (f != null) {
			
			holder.fecha.setText(f.calcParsedDate(context));
			holder.rivales.setText(f.getName());		
			holder.rivales.setTypeface(FontsHelper.getInstance().getBold());

	        // The background comes from the colour map keyed by sport id. The constructor's sport
	        // is tried first, then the event's own sport, and then key 1 with an empty icon URL.
	        if (deporte != null) {
	        	setBackground(holder.rootlayout, PlayFulBetApplication.getColorHash(context).get(deporte.getId()));
	        	ImageLoader.getInstance().displayImage(deporte.getMobile_icon_url(), holder.imatge);
	        } else {
	        	if (f.getSport() != null) {
	        		setBackground(holder.rootlayout, PlayFulBetApplication.getColorHash(context).get(f.getSport().getId()));
	        		ImageLoader.getInstance().displayImage(f.getSport().getMobile_icon_url(), holder.imatge);
	        	} else {
	        		setBackground(holder.rootlayout, PlayFulBetApplication.getColorHash(context).get(1));
	            	ImageLoader.getInstance().displayImage("", holder.imatge);
	        	}
	        }
	        
	        // Each branch sets visibility and the selected state explicitly, so a recycled cell
	        // keeps no state from an earlier row.
	        if (f.isWith_bets()) {
	        	holder.checkedlayout.setVisibility(RelativeLayout.VISIBLE);
	        	holder.playersLayout.setSelected(true);
	        } else {
	        	holder.checkedlayout.setVisibility(RelativeLayout.GONE);
	        	holder.playersLayout.setSelected(false);
	        }
	        
	        // Events dated before now get the view-event label; current and future events get the
	        // play label.
	        if (f.getDate().before(new Date())) {
	        	holder.jugar.setText(context.getString(R.string.verEvento));
	        } else {
	        	holder.jugar.setText(context.getString(R.string.jugar));
	        }

	        holder.players.setText(NumberHelper.humanize(f.getBetting_users_count()));
	    	// Shows avatars for the first min(size, 3) friends and hides the remaining slots; for
	    	// example, 2 friends show friend1 and friend2 and hide friend3.
	    	if (f.getBetting_friends() != null) {
	    		if (f.getBetting_friends().size() > 0) {
	    			ImageLoader.getInstance().displayImage(f.getBetting_friends().get(0).getAvatar(), holder.friend1);
	    			holder.friend1.setVisibility(View.VISIBLE);
	    		} else {
	    			holder.friend1.setVisibility(View.GONE);
	    		}
	    		if(f.getBetting_friends().size() > 1) {
	    			ImageLoader.getInstance().displayImage(f.getBetting_friends().get(1).getAvatar(), holder.friend2); 
	    			holder.friend2.setVisibility(View.VISIBLE);
	    		} else {
	    			holder.friend2.setVisibility(View.GONE);
	    		}
	    		if(f.getBetting_friends().size() > 2) {
	    			ImageLoader.getInstance().displayImage(f.getBetting_friends().get(2).getAvatar(), holder.friend3);
  	    			holder.friend3.setVisibility(View.VISIBLE);
	    		} else {
	    			holder.friend3.setVisibility(View.GONE);
	    		}
	    		
	    	} else {
	    		holder.friend1.setVisibility(View.GONE);
	    		holder.friend2.setVisibility(View.GONE);
	    		holder.friend3.setVisibility(View.GONE);
	    	}
		}
		
		return convertView;
	}    

	/**
	 * The Integer from the colour map is unboxed to an int resource id, so the map needs an entry
	 * for the key that was looked up.
	 */
	private void setBackground(View v, Integer drawable){
		v.setBackgroundResource(drawable);
	}
}
