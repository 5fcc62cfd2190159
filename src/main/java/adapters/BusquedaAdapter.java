/*
 * Backs a search results list that shows one of three kinds of row (users, events or teams),
 * picked by the current type. The owner sets the type and the matching list through the setters.
 * getCount takes the size of the list that matches the type, and getView inflates that type's
 * layout, fills a holder with its child views and then binds the item at the position. Event and
 * team rows colour their root layout with a value looked up by sport id in the application's
 * colour map.
 */
package adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import application.PlayFulBetApplication;

import com.galvedex.images.RoundedImageView;
import com.koushikdutta.ion.Ion;
import com.mibezo.mobile_application.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;

import model.Event;
import model.Team;
import model.User;

import utils.FontsHelper;
import utils.NumberHelper;

import widgets.PlayFulBetTextView;

public class BusquedaAdapter extends BaseAdapter{
	private Activity context;
	private ArrayList<User> users;
	private ArrayList<Team> teams;
	private ArrayList<Event> events;
	/**
	 * Picks which list and which cell layout the adapter uses; setType can change it after
	 * construction.
	 */
	TypeAdapter type;
	
	public TypeAdapter getType() {
		return type;
	}

	public void setType(TypeAdapter type) {
		this.type = type;
	}

	public ArrayList<Team> getTeams() {
		return teams;
	}

	public void setTeams(ArrayList<Team> teams) {
		this.teams = teams;
	}

	public ArrayList<Event> getEvents() {
		return events;
	}

	public void setEvents(ArrayList<Event> events) {
		this.events = events;
	}

	public enum TypeAdapter {
		 Type_user, Type_event, Type_team
	}
	
	/**
	 * Holds the child views of one row; only the fields used by the current type are filled, the
	 * rest stay null.
	 */
	private class ViewHolder {
        RoundedImageView img, friend1, friend2, friend3;
        RoundedImageView imgBackground;
        PlayFulBetTextView userName, userCoins;
        
        
        PlayFulBetTextView deportecompeticion;
        PlayFulBetTextView fecha;
        PlayFulBetTextView rivales;
        ImageView checkedlayout;
        ImageView imatge;
        PlayFulBetTextView players, jugar;
        RelativeLayout rootlayout;
        
        PlayFulBetTextView nombreEquipo, seguidores;        
    }
	
	/**
	 * All three lists start null, so the list for the chosen type must be set before getCount
	 * runs, because getCount calls size on it.
	 */
	public BusquedaAdapter(Activity ctx, TypeAdapter t){
		context = ctx;
		this.type = t;
	}
	
	@Override
	public int getCount() {
		// With type Type_team and four teams this gives 4; the final 0 is reached only when type
		// is null.
		return(type == TypeAdapter.Type_event ? 
				this.events.size() : (type ==  TypeAdapter.Type_team ? 
						this.teams.size() : (type ==  TypeAdapter.Type_user ? this.users.size() : 0)));
	}

	@Override
	public Object getItem(int position) {
		// Returns the user at the position whenever the users list is set, whatever the type; the
		// user branch of getView reads its item through here.
		return(users != null ? users.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Each call makes a new holder and inflates a new view, replacing whatever convertView was
		// passed in.
		ViewHolder holder = new ViewHolder();
		
		if (type == TypeAdapter.Type_user) {
			convertView = context.getLayoutInflater().inflate(R.layout.busqueda_cell, null);				
			
			holder.img = (RoundedImageView) convertView.findViewById(R.id.busquedaCellImg);
			holder.imgBackground = (RoundedImageView) convertView.findViewById(R.id.busquedaCellImgBackground);
			// Builds a square bitmap whose side is the height60 dimension in pixels and fills it
			// with the selectorblue colour, so a solid block sits behind the avatar.
			Bitmap i = Bitmap.createBitmap((int) context.getResources().getDimension(R.dimen.height60), (int) context.getResources().getDimension(R.dimen.height60), Bitmap.Config.ARGB_8888);  // this creates a MUTABLE bitmap
			i.eraseColor(context.getResources().getColor(R.color.selectorblue));
			holder.imgBackground.setImageBitmap(i);
				
			holder.userCoins = (PlayFulBetTextView) convertView.findViewById(R.id.busquedaCellCoins);
			holder.userName = (PlayFulBetTextView) convertView.findViewById(R.id.busquedaCellUsername);
						
			// The holder is attached as the view's tag only in the user branch.
			convertView.setTag(holder);
			
		}  else if (type == TypeAdapter.Type_event) {			
					
			convertView = context.getLayoutInflater().inflate(R.layout.eventos_cell, null);
			holder.deportecompeticion = (PlayFulBetTextView) convertView.findViewById(R.id.deportecompeticion);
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
			
		} else if (type == TypeAdapter.Type_team) {			
			
			convertView = context.getLayoutInflater().inflate(R.layout.team_cell, null);
	    	
	    	holder.nombreEquipo = (PlayFulBetTextView) convertView.findViewById(R.id.nombreequipo);
	    	holder.nombreEquipo.setTypeface(FontsHelper.getInstance().getBold());    
	    	holder.seguidores = (PlayFulBetTextView) convertView.findViewById(R.id.seguidores);
	    	holder.rootlayout = (RelativeLayout) convertView.findViewById(R.id.rootlayout);
	    	
	    	
	        // The team's sport id is the key into the colour map, and the value found there goes
	        // to setBackground as a resource id.
	        setBackground(holder.rootlayout, PlayFulBetApplication.getColorHash(context).get(teams.get(position).getSport().getId()));
	    	holder.imatge = (ImageView) convertView.findViewById(R.id.imagenpelota);
	    	
		}
		
		if (type == TypeAdapter.Type_user) {
			User u = (User) getItem(position);
			ImageLoader.getInstance().displayImage(u.getAvatar(), holder.img);
			holder.userName.setText(u.getUsername());
			// The formatted points are followed by a space and the localized coins word.
			holder.userCoins.setText(PlayFulBetApplication.formatPoints(u.getPoints()) + " " + context.getString(R.string.coins));
		} else if (type == TypeAdapter.Type_event) {
			
			holder.fecha.setText(events.get(position).calcParsedDate(context));
			holder.rivales.setText(events.get(position).getName());		
			holder.rivales.setTypeface(FontsHelper.getInstance().getBold());

	        // An event with no sport falls back to the colour map entry for key 1 and an empty
	        // icon url.
	        if (events.get(position).getSport() != null) {
	        	setBackground(holder.rootlayout, PlayFulBetApplication.getColorHash(context).get(events.get(position).getSport().getId()));
	        	ImageLoader.getInstance().displayImage(events.get(position).getSport().getMobile_icon_url(), holder.imatge);
	        } else {
	        	setBackground(holder.rootlayout, PlayFulBetApplication.getColorHash(context).get(1));
	        	ImageLoader.getInstance().displayImage("", holder.imatge);
	        }

	        // The played marker is shown only when the event reports bets; otherwise it is removed
	        // from the layout with GONE.
	        if (events.get(position).isWith_bets()) {
	        	holder.checkedlayout.setVisibility(RelativeLayout.VISIBLE);
	        } else {
	        	holder.checkedlayout.setVisibility(RelativeLayout.GONE);
	        }
	        
	        // An event whose date is already past shows the view-event label, and a future one
	        // shows the play label.
	        if (events.get(position).getDate().before(new Date())) {
	        	holder.jugar.setText(context.getString(R.string.verEvento));
	        } else {
	        	holder.jugar.setText(context.getString(R.string.jugar));
	        }

	        holder.players.setText(NumberHelper.humanize(events.get(position).getBetting_users_count()));
	    	// Friend slot n appears only when the list has more than n entries. With two friends,
	    	// friend1 and friend2 show and friend3 is hidden, and a null list hides all three.
	    	if (events.get(position).getBetting_friends() != null) {
	    		if (events.get(position).getBetting_friends().size() > 0) {
	    			ImageLoader.getInstance().displayImage(events.get(position).getBetting_friends().get(0).getAvatar(), holder.friend1);
	    			holder.friend1.setVisibility(View.VISIBLE);
	    		} else {
	    			holder.friend1.setVisibility(View.GONE);
	    		}
	    		if(events.get(position).getBetting_friends().size() > 1) {
	    			ImageLoader.getInstance().displayImage(events.get(position).getBetting_friends().get(1).getAvatar(), holder.friend2); 
	    			holder.friend2.setVisibility(View.VISIBLE);
	    		} else {
	    			holder.friend2.setVisibility(View.GONE);
	    		}
	    		if(events.get(position).getBetting_friends().size() > 2) {
	    			ImageLoader.getInstance().displayImage(events.get(position).getBetting_friends().get(2).getAvatar(), holder.friend3);
  	    			holder.friend3.setVisibility(View.VISIBLE);
	    		} else {
	    			holder.friend3.setVisibility(View.GONE);
	    		}
	    	} else {
	    		holder.friend1.setVisibility(View.GONE);
	    		holder.friend2.setVisibility(View.GONE);
	    		holder.friend3.setVisibility(View.GONE);
	    	}
			
		} else if (type == TypeAdapter.Type_team) {            		
    		holder.nombreEquipo.setText(teams.get(position).getName());
    		// Team icons load through Ion, while user and event images go through ImageLoader.
    		Ion.with(holder.imatge).load(teams.get(position).getSport().getMobile_icon_url());
    		// The follower count is followed by a fixed Spanish word, not a string resource.
    		holder.seguidores.setText(String.valueOf(teams.get(position).getFollow_teams_count()) + " seguidores");
      	}
		
		return convertView;
	} 
	
	@SuppressWarnings("deprecation")
	private void setBackground(View v, Integer drawable){
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		  v.setBackgroundResource(drawable);
		 } else {
		  v.setBackgroundResource(drawable);
		 }
	}


	public ArrayList<User> getUsers() {
		return users;
	}


	/**
	 * Stores the list as given; the user rows reach it through getItem and getCount.
	 */
	public void setUsers(ArrayList<User> users) {
		this.users = users;
	}

}
