/*
 * Shows a user's profile: a header filled from getInfoUser, and a paged grid of that user's bets
 * filtered as all, won, lost or pending. The user id defaults to the current session's id and
 * newInstance can override it. onViewCreated binds views, wires the three filter buttons, starts
 * the profile request and, 150 ms later, selects kTodas. configuraSelector resets the adapter and
 * paging, then calls recuperajugadas. Its reply is split by state in configJugadas, and
 * setAdapterJugadas appends the chosen list and installs a scroll listener that requests the next
 * page at the end of the grid. currentTipo, currentPage, currentItem and moreScroll are shared
 * between these steps and the Handler callbacks.
 */
package fragments;

import adapters.JugadasAdapter;
import adapters.MedallasAdapter;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import application.PlayFulBetApplication;

import com.galvedex.GalveDex;
import com.galvedex.LogBZ;
import com.galvedex.images.RoundedImageView;
import com.mibezo.mobile_application.DetalleEventoAcitivity;
import com.mibezo.mobile_application.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import model.Bet;
import model.PlayFullBetError;
import model.User;

import org.json.JSONException;

import utils.FontsHelper;
import utils.MasterActivity;

import webservices.WebService;

import widgets.PlayFulBetButton;
import widgets.PlayFulBetSpecialJuegaStaticButton;
import widgets.PlayFulBetTextView;

public class PerfilFragment extends Fragment {


    /**
     * Filter last chosen in configuraSelector. recuperajugadas refreshes the grid only when its
     * reply was requested for this same filter, so a late reply for an earlier filter does not
     * replace the shown one.
     */
    TipoPerfil currentTipo;
    PlayFulBetSpecialJuegaStaticButton apuestas;
    PlayFulBetSpecialJuegaStaticButton follows;
    PlayFulBetSpecialJuegaStaticButton followers;

    PlayFulBetTextView username;
    RoundedImageView userImg;
    RoundedImageView userimagebackground;
    ImageView imatgeperfilbackground;

    PlayFulBetButton ganadasButton;
    PlayFulBetButton perdidasButton;
    PlayFulBetButton pendientesButton;

    GridView lista;

    RelativeLayout stadiumlayout;


    /**
     * Page number sent to getUserBets; reset to 1 on every filter choice and incremented by the
     * scroll listener before each next-page request.
     */
    int currentPage = 1;
    Handler handler = new Handler();
    /**
     * Gate for the scroll listener. It is set true 100 ms after the adapter is attached and false
     * as soon as a page is requested, so one scroll to the end asks for one page.
     */
    boolean moreScroll = false;
    JugadasAdapter jAdapter;
    /**
     * Holds only the bets of the last reply; configJugadas replaces it and rebuilds ganadas,
     * perdidas and pendientes from it.
     */
    private ArrayList<Bet> todas = new ArrayList<>();
    private ArrayList<Bet> ganadas = new ArrayList<>();
    private ArrayList<Bet> perdidas = new ArrayList<>();
    private ArrayList<Bet> pendientes = new ArrayList<>();
    /**
     * Grid position passed to setSelection after the adapter is reattached. It is 0 after a filter
     * change, and the last visible position before a next-page load, so the grid reopens near
     * where the user was.
     */
    int currentItem = 0;
    ProgressBar pg;

    private User user;
    private MedallasAdapter medallasAdapter;

    /**
     * The initializer runs for every instance, including those built by newInstance, so a current
     * user with a session must exist even when a different id is passed. The id is kept as a
     * string and parsed back to an int on item clicks.
     */
    private String userId = "" + PlayFulBetApplication.getCurrentUser().getSession().getId();

    public static PerfilFragment newInstance(String userId) {
        PerfilFragment f = new PerfilFragment();
        f.userId = userId;
        return f;
    }

    public PerfilFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    /**
     * Inflates with a null parent, ignoring container, as the invite fragment does.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return getActivity().getLayoutInflater().inflate(R.layout.perfil_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        lista = (GridView) view.findViewById(R.id.listView);
        jAdapter = new JugadasAdapter(new ArrayList<Bet>(), getActivity());

        stadiumlayout = (RelativeLayout) view.findViewById(R.id.stadiumlayout);

        apuestas = (PlayFulBetSpecialJuegaStaticButton) view.findViewById(R.id.apuestas);
        follows = (PlayFulBetSpecialJuegaStaticButton) view.findViewById(R.id.follows);
        followers = (PlayFulBetSpecialJuegaStaticButton) view.findViewById(R.id.followers);

        username = (PlayFulBetTextView) view.findViewById(R.id.name);
        userImg = (RoundedImageView) view.findViewById(R.id.userimg);
        userimagebackground = (RoundedImageView) view.findViewById(R.id.userimgbackground);
        imatgeperfilbackground = (ImageView) view.findViewById(R.id.imatgeperfilbackground);
        ganadasButton = (PlayFulBetButton) view.findViewById(R.id.ganadas);
        perdidasButton = (PlayFulBetButton) view.findViewById(R.id.perdidas);
        pendientesButton = (PlayFulBetButton) view.findViewById(R.id.pendientes);

        pg = (ProgressBar) view.findViewById(R.id.progressBar);

        // Each filter button hands the root view to configuraSelector; tapping the filter that is
        // already active switches back to kTodas there.
        ganadasButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                configuraSelector(view, TipoPerfil.kGanadas);
            }
        });
        perdidasButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                configuraSelector(view, TipoPerfil.kPerdidas);
            }
        });
        pendientesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                configuraSelector(view, TipoPerfil.kPendientes);
            }
        });


        // Delayed by 150 ms and checked with isAdded, so the first bet load is skipped if the
        // fragment was detached meanwhile. Until it runs, currentTipo is null and no button is
        // marked selected.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) return;
                configuraSelector(view, TipoPerfil.kTodas);
            }
        }, 150);

        try {
            // Runs right away, so the profile request and the delayed first bet request can be in
            // flight together.
            recuperaInfoUser();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the MasterActivity dialog, then requests the profile for userId. Each callback checks
     * isAdded first, because it casts getActivity and touches views; if the fragment is still
     * added, it hides the dialog on success, service error or failure.
     */
    private void recuperaInfoUser() throws JSONException {
        // Consulta la información del usuario (servicio getInfoUser)

        ((MasterActivity) getActivity()).preparaDialog();

        WebService.getInstance().getInfoUser(getActivity(), this.userId, new WebService.PlayFullBetCallBack<User>() {
            @Override
            public void onSuccess(ArrayList<User> result) {
                if (!isAdded()) return;
                ((MasterActivity) getActivity()).amagaDialog();

                // Only a one-element result fills the header; an empty or longer list leaves the
                // views as inflated.
                if (result.size() == 1) {
                    user = result.get(0);

                    username.setText(user.getUsername());
                    apuestas.setTitle(PlayFulBetApplication.getK(user.getBets_count()));
                    apuestas.setSubTitle(getString(R.string.apuestas));
                    apuestas.getTitle().setTextColor(Color.BLACK);
                    apuestas.getTitle().setTypeface(FontsHelper.getInstance().getBold());
                    apuestas.getSubTitle().setTextColor(Color.BLACK);



                    ImageLoader.getInstance().displayImage(user.getAvatar(), userImg);
                    // A 75 x 75 bitmap erased to white becomes the image of the round view behind
                    // the avatar, and the avatar view gets the selectorblue background.
                    Bitmap image = Bitmap.createBitmap(75, 75, Bitmap.Config.ARGB_8888);
                    image.eraseColor(getResources().getColor(R.color.white));
                    userimagebackground.setImageBitmap(image);
                    userImg.setBackgroundColor(getResources().getColor(R.color.selectorblue));


                    // CENTER_CROP scales the header background to fill the view, cropping rather
                    // than leaving bars.
                    imatgeperfilbackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ImageLoader.getInstance().displayImage(user.getProfile_background(), imatgeperfilbackground);

                }
            }

            @Override
            public void onError(PlayFullBetError error) {
                if (!isAdded()) return;
                ((MasterActivity) getActivity()).amagaDialog();

            }

            @Override
            public void onFailure(Exception e) {
                if (!isAdded()) return;
                ((MasterActivity) getActivity()).amagaDialog();

            }
        });


    }

    /**
     * Masks the bitmap to a rounded rectangle and strokes a border around it. A white filled round
     * rect defines the shape, SRC_IN keeps only the bitmap pixels inside it, and the same rect is
     * then stroked in color. Dip sizes become pixels through the activity's display metrics, so
     * the fragment must be attached; for example cornerDips 8 at density 2.0 gives 16 px. The
     * stroke is centred on the bitmap edge, so about half its width is clipped.
     */
    public Bitmap getRoundedCornerBitmap(Bitmap bitmap, int color, int cornerDips, int borderDips) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);


        Canvas canvas = new Canvas(output);
        int borderSizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, borderDips, getActivity().getResources().getDisplayMetrics());
        int cornerSizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cornerDips, getActivity().getResources().getDisplayMetrics());


        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, cornerSizePx, cornerSizePx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderSizePx);
        canvas.drawRoundRect(rectF, cornerSizePx, cornerSizePx, paint);

        return output;
    }

    /**
     * Crops to a square of the shorter side, taken from the top-left corner, and keeps only the
     * pixels inside a round rect of radius pixels. For a 200 x 120 input the output is 120 x 120,
     * and pixels 60 makes it a circle. Under SRC_IN only the alpha of the shape painted with
     * borderColor affects the result.
     */
    public static Bitmap getRoundedBitmap(Bitmap bitmap, int pixels, int borderColor) {
        int im_w, im_h;

        Bitmap inpBitmap = bitmap;
        im_w = inpBitmap.getWidth();
        im_h = inpBitmap.getHeight();
        if (im_w <= im_h) {
            im_h = im_w;
        } else {
            im_w = im_h;
        }

        Bitmap output = Bitmap.createBitmap(im_w, im_h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, im_w, im_h);
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);

        paint.setColor(borderColor);

        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(inpBitmap, rect, rect, paint);
        return output;
    }

    /**
     * Appends the list for tipo to the adapter's own list and reattaches the adapter, so items and
     * setJugadas refer to that same list. configuraSelector empties the adapter on a filter
     * change, so the first page fills it and each later page's matching bets are added after the
     * earlier ones.
     */
    private void setAdapterJugadas(final TipoPerfil tipo) {
        ArrayList<Bet> items = new ArrayList<>();
        switch (tipo) {
            case kGanadas:
                jAdapter.getJugadas().addAll(ganadas);
                items = jAdapter.getJugadas();

                break;
            case kPerdidas:
                jAdapter.getJugadas().addAll(perdidas);
                items = jAdapter.getJugadas();
                break;
            case kPendientes:
                jAdapter.getJugadas().addAll(pendientes);
                items = jAdapter.getJugadas();
                break;
            case kTodas:
                jAdapter.getJugadas().addAll(todas);
                items = jAdapter.getJugadas();
                break;

        }

        jAdapter.setJugadas(items);
        lista.setAdapter(jAdapter);
        // Restores the saved position, because setAdapter would otherwise show the grid from the
        // top.
        lista.setSelection(currentItem);

        // moreScroll opens only after 100 ms, so onScroll calls caused by attaching the adapter
        // and setting the selection cannot request a page at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                moreScroll = true;

            }
        }, 100);

        lista.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Al llegar al último elemento se pide la página siguiente
                if ((lista.getLastVisiblePosition() == jAdapter.getCount() - 1) && moreScroll && totalItemCount > 3) {

                    // Closed first so repeated onScroll calls in one fling request a single page.
                    // totalItemCount > 3 stops paging on a grid of three items or fewer. Example:
                    // with 10 items, last visible position 9 requests page currentPage + 1 and
                    // stores 9 in currentItem.
                    moreScroll = false;
                    currentPage++;
                    currentItem = lista.getLastVisiblePosition();

                    try {
                        recuperajugadas(tipo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // Details open only when the profile belongs to the logged-in user, and userId
                // must be numeric or parseInt throws. The request is started from the activity, so
                // the result goes to the activity and not to this fragment.
                if (Integer.parseInt(userId) == PlayFulBetApplication.getCurrentUser().getSession().getId()) {

                    getActivity().startActivityForResult(new Intent(getActivity(), DetalleEventoAcitivity.class).putExtra("EVENT", jAdapter.getJugadas().get(position).getEvento()), DetalleEventoAcitivity.REQUEST_DETALLE_EVENTO);

                }

            }
        });

    }

    private void recuperajugadas(final TipoPerfil tipoPerfil) throws JSONException {
        // Stays visible until one of the three callbacks hides it.
        pg.setVisibility(View.VISIBLE);
        WebService.getInstance().getUserBets(getActivity(), this.userId, String.valueOf(currentPage), new WebService.PlayFullBetCallBack<Bet>() {
            @Override
            public void onSuccess(ArrayList<Bet> result) {
                // Runs for every reply, even an empty one or one for an older filter, so the state
                // lists always reflect the latest page. The grid is refreshed only for a non-empty
                // reply whose filter still matches currentTipo.
                configJugadas(result);
                pg.setVisibility(View.GONE);
                if (result.size() > 0 && tipoPerfil == currentTipo) {
                    setAdapterJugadas(tipoPerfil);

                    // setAdapterJugadas has posted moreScroll = true for 100 ms later; until that
                    // post runs, this keeps paging off.
                    moreScroll = false;
                }
            }

            @Override
            public void onError(PlayFullBetError error) {
                // A service error only hides the progress bar; no message is shown and the grid
                // keeps what it had.
                pg.setVisibility(View.GONE);

            }

            @Override
            public void onFailure(Exception e) {
                pg.setVisibility(View.GONE);
                if (!isAdded()) return;

                // The retry calls recuperajugadas again with the same filter and the current
                // currentPage, which the scroll listener may already have incremented.
                GalveDex.showRetryError(getActivity(), getString(R.string.error_conexion), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            recuperajugadas(tipoPerfil);
                        } catch (JSONException e1) {
                            LogBZ.printStackTrace(e1);
                        }
                    }
                });
            }
        });
    }

    /**
     * Replaces todas with the reply and refills the three state lists with a case-insensitive
     * match on ganada, perdida or pendiente. Bets with a null or any other state appear only in
     * todas, and a null result leaves all three lists empty.
     */
    private void configJugadas(ArrayList<Bet> result) {
        todas = result;


        if (ganadas == null)
            ganadas = new ArrayList<>();

        if (perdidas == null)
            perdidas = new ArrayList<>();

        if (pendientes == null)
            pendientes = new ArrayList<>();

        ganadas.clear();
        perdidas.clear();
        pendientes.clear();


        if (todas != null) {
            for (Bet bet : todas) {
                if (bet.getState() != null) {
                    if (bet.getState().equalsIgnoreCase("ganada")) {
                        ganadas.add(bet);
                    } else if (bet.getState().equalsIgnoreCase("perdida")) {
                        perdidas.add(bet);
                    } else if (bet.getState().equalsIgnoreCase("pendiente")) {
                        pendientes.add(bet);
                    }

                }
            }
        }

    }


    /**
     * Choosing the active filter again, other than kTodas, recurses into kTodas, while choosing
     * kTodas twice reloads it. Each branch marks its button selected and bold and the others
     * medium, or all medium for kTodas. It then empties the adapter and resets the page to 1 and
     * the position to 0 before the request.
     */
    private void configuraSelector(View view, TipoPerfil tipo) {

        if (currentTipo == tipo && tipo != TipoPerfil.kTodas) {

            //Genero el tipo por defecto;
            configuraSelector(view, TipoPerfil.kTodas);

        } else {

            switch (tipo) {
                case kGanadas:
                    ganadasButton.setSelected(true);
                    perdidasButton.setSelected(false);
                    pendientesButton.setSelected(false);

                    ganadasButton.setTypeface(FontsHelper.getInstance().getBold());
                    perdidasButton.setTypeface(FontsHelper.getInstance().getMedium());
                    pendientesButton.setTypeface(FontsHelper.getInstance().getMedium());

                    jAdapter.setJugadas(new ArrayList<Bet>());
                    currentPage = 1;
                    currentItem = 0;

                    break;
                case kPerdidas:
                    ganadasButton.setSelected(false);
                    perdidasButton.setSelected(true);
                    pendientesButton.setSelected(false);

                    ganadasButton.setTypeface(FontsHelper.getInstance().getMedium());
                    perdidasButton.setTypeface(FontsHelper.getInstance().getBold());
                    pendientesButton.setTypeface(FontsHelper.getInstance().getMedium());

                    jAdapter.setJugadas(new ArrayList<Bet>());

                    currentPage = 1;
                    currentItem = 0;

                    break;
                case kPendientes:
                    ganadasButton.setSelected(false);
                    perdidasButton.setSelected(false);
                    pendientesButton.setSelected(true);

                    ganadasButton.setTypeface(FontsHelper.getInstance().getMedium());
                    perdidasButton.setTypeface(FontsHelper.getInstance().getMedium());
                    pendientesButton.setTypeface(FontsHelper.getInstance().getBold());
                    jAdapter.setJugadas(new ArrayList<Bet>());

                    currentPage = 1;
                    currentItem = 0;
                    break;
                case kTodas:
                    ganadasButton.setSelected(false);
                    perdidasButton.setSelected(false);
                    pendientesButton.setSelected(false);

                    ganadasButton.setTypeface(FontsHelper.getInstance().getMedium());
                    perdidasButton.setTypeface(FontsHelper.getInstance().getMedium());
                    pendientesButton.setTypeface(FontsHelper.getInstance().getMedium());
                    jAdapter.setJugadas(new ArrayList<Bet>());

                    currentPage = 1;
                    currentItem = 0;
                    break;
            }

            try {
                recuperajugadas(tipo);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Set after the request is started; recuperajugadas compares its reply's filter with
            // this value before touching the grid.
            currentTipo = tipo;

        }

    }

    /**
     * Filter choices for the bets grid: kTodas shows every bet of a page, and the other three
     * select by the state string matched in configJugadas.
     */
    enum TipoPerfil {

        kGanadas,
        kPerdidas,
        kPendientes,
        kTodas
    }
}
