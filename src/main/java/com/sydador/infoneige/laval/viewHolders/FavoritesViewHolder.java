/*
 * Binds one favorite RoadSide to its card in a RecyclerView list. setData stores the road side and
 * calls updateView. updateView reads the shared MapMode, UserModel's parked road side and
 * DBHelper's notification flags. With them it fills the street name, a status line for the map
 * mode, the address range, the date and time, the notification or parked indicator and the
 * background colour. Clicks and long presses go to the FavoriteCardListener with the stored road
 * side, so setData must run before the card can be tapped or the listener receives null. Every
 * view is rewritten on each bind because recycled holders keep the previous card's content.
 */
package com.sydador.infoneige.laval.viewHolders;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sydador.infoneige.laval.R;
import com.sydador.infoneige.laval.adapter.FavoritesAdapter;
import com.sydador.infoneige.laval.data.DBHelper;
import com.sydador.infoneige.laval.model.MapMode;
import com.sydador.infoneige.laval.model.MapMode.MapModeItems;
import com.sydador.infoneige.laval.model.RoadSide;
import com.sydador.infoneige.laval.model.UserModel;
import com.sydador.infoneige.laval.utilities.StatusResourceUtility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FavoritesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    public TextView streetLabel;
    public TextView streetFromToLabel;
    public TextView statusLabel;
    public TextView dateLabel;
    public TextView timeLabel;
    public ImageButton subscribeNotifButton;
    public ImageView parkedCarImage;
    public FrameLayout container;

    /**
     * The road side last passed to setData; clicks report this object, so it must match what the
     * views show.
     */
    public RoadSide data;
    FavoritesAdapter.FavoriteCardListener listener;

    public FavoritesViewHolder(View itemView, FavoritesAdapter.FavoriteCardListener listener) {
        super(itemView);
        this.listener = listener;

        container = itemView.findViewById( R.id.favorite_container );
        streetLabel = itemView.findViewById(R.id.favorite_street_name_label);
        streetFromToLabel = itemView.findViewById(R.id.favorite_street_start_end_label);
        statusLabel = itemView.findViewById( R.id.favorite_status_label );
        dateLabel = itemView.findViewById(R.id.favorite_date_label);
        timeLabel = itemView.findViewById(R.id.favorite_time_label);
        subscribeNotifButton = itemView.findViewById( R.id.subscribe_notification_button );
        parkedCarImage = itemView.findViewById( R.id.parked_car_image );

        // The card root and the bell button share this holder as their listener; onClick tells
        // them apart by view id.
        itemView.setOnClickListener( this );
        itemView.setOnLongClickListener( this );
        subscribeNotifButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Card taps are matched by the id card_favorite_layout, so the item layout root must carry
        // that id or they are ignored.
        switch ( view.getId() ){
            case R.id.card_favorite_layout:
                listener.onCardClick( data );
                break;
            case R.id.subscribe_notification_button:
                listener.onNotificationButtonClick( data );
                break;
        }
    }

    @Override
    public boolean onLongClick( View v) {
        if(itemView.getId() == R.id.card_favorite_layout){
            listener.onCardLongPress( data );
        }
        return true;
    }

    public void setData( RoadSide data )
    {
        this.data = data;
        updateView();
    }
    /**
     * Reads data without a null check, so it must only run after setData has stored a road side.
     */
    private void updateView(){
        int status = data.getStatus();
        int mapMode = MapMode.getInstance().value;
        boolean isAltParkingAllowed = data.getAlternateParkingSupported() == 1;

        int timeStatus = StatusResourceUtility.getTimeStatus(data);
        int altTimeStatus = StatusResourceUtility.getAlternateParkingTimeStatus( data );
        int altParkingStatus = data.getAlternateParkingStatus();

        // Used only in snow removal mode; the alternate parking branch below picks its own string.
        String statusString = StatusResourceUtility.getStatusStringFromRoadSide( data, itemView.getContext() );


        SimpleDateFormat formatter;
        // From API 18 the locale's best pattern for year, short month and day is used, so the
        // field order follows the user's locale; older devices get the fixed "yyyy MMM dd" order.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            formatter = new SimpleDateFormat(DateFormat.getBestDateTimePattern(Locale.getDefault(), "yyyy MMM dd"));
        else
            formatter = new SimpleDateFormat("yyyy MMM dd", Locale.getDefault());

        // Always a 24-hour clock, whatever the device's 12 or 24 hour setting.
        SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm", Locale.getDefault());

        streetLabel.setText(data.getStreetName());

        if( mapMode == MapModeItems.SNOW_REMOVAL){
            statusLabel.setText(statusString);
        }else{
            // Same order as StatusResourceUtility's alternate parking branch so the text matches the
            // colour.
            if( !isAltParkingAllowed ){
                statusLabel.setText(R.string.legend_alternate_parking_activated);
            }else if( altParkingStatus == RoadSide.AlternateParkingStatus.DISABLED ){
                statusLabel.setText(R.string.legend_alternate_parking_disabled);
            }else if (altTimeStatus == StatusResourceUtility.TimeStatus.BEFORE){
                statusLabel.setText(R.string.legend_alternate_parking_planned);
            }else{
                statusLabel.setText(R.string.legend_alternate_parking_activated);
            }
        }

        // start - end addresses
        if(data.getStartAddress() != null
                && data.getEndAddress() != null
                && !data.getStartAddress().isEmpty()
                && !data.getEndAddress().isEmpty()
                && !(data.getStartAddress().equals( "0" ) && data.getEndAddress().equals( "0" ))){
            // Shown when both addresses are non-empty and not both "0"; e.g. "100" and "250" give
            // "100 <to> 250", and a single "0" next to a real address is still shown.
            streetFromToLabel.setText(data.getStartAddress()+" "+ itemView.getContext().getString(R.string.details_to) +" "+data.getEndAddress());
        }else{
            // Clears the text so a recycled card does not keep another street's range.
            streetFromToLabel.setText( "" );
        }

        // date time
        if(mapMode == MapModeItems.SNOW_REMOVAL && status == RoadSide.Status.PLANNED &&(timeStatus == StatusResourceUtility.TimeStatus.BEFORE || timeStatus == StatusResourceUtility.TimeStatus.BETWEEN))
        {
            // BEFORE or BETWEEN means the start date is not null here, so formatting it below does
            // not throw.
            Date startDate = data.getStartDate();
            Date endDate = data.getEndDate();

            dateLabel.setText(formatter.format(startDate));

            String timeText ;
            if(endDate == null){
                // Gives the same result as timeStatus: an operation still ahead reads "from" its
                // start, and one under way reads "since" its start.
                if(StatusResourceUtility.getTimeStatus(data) == StatusResourceUtility.TimeStatus.BEFORE){
                    timeText = itemView.getResources().getString(R.string.details_from)+ " "+timeFormatter.format(startDate);
                }else{
                    timeText = itemView.getResources().getString(R.string.details_since) + " "+timeFormatter.format(startDate);
                }
            }else{
                // With an end date the line reads start "to" end in HH:mm, e.g. "08:00 to 16:00".
                timeText = timeFormatter.format(startDate) + " " + itemView.getResources().getString(R.string.details_to) + " " +  timeFormatter.format(endDate);
            }
            timeLabel.setText(timeText);
        }else if( mapMode == MapModeItems.ALTERNATE_PARKING && isAltParkingAllowed && altParkingStatus == RoadSide.AlternateParkingStatus.ENABLED && altTimeStatus == StatusResourceUtility.TimeStatus.BETWEEN ){
            // BETWEEN means the alternate start time is not null; an ongoing period with no end
            // time reads "since" its start.
            Date altStartDate = data.getAlternateParkingStartTime();
            Date altEndDate = data.getAlternateParkingEndTime();

            dateLabel.setText(formatter.format(altStartDate));

            String timeText ;

            if(altEndDate == null ){
                timeText = itemView.getResources().getString(R.string.details_since) + " "+timeFormatter.format(altStartDate);
            }else{
                timeText = timeFormatter.format(altStartDate) + " " + itemView.getResources().getString(R.string.details_to) + " " +  timeFormatter.format(altEndDate);
            }

            timeLabel.setText(timeText);
        }else if( mapMode == MapModeItems.ALTERNATE_PARKING && isAltParkingAllowed && altParkingStatus == RoadSide.AlternateParkingStatus.ENABLED && altTimeStatus == StatusResourceUtility.TimeStatus.BEFORE ){
            // Shows the road side's operation start and end dates, not the alternate parking
            // times; these can be null even when the alternate start is set, hence the check
            // below.
            Date startDate = data.getStartDate();
            Date endDate = data.getEndDate();

            // With no start date the date and time labels are emptied.
            if(startDate != null){
                dateLabel.setText(formatter.format(startDate));

                String timeText ;
                if(endDate == null){
                    if(StatusResourceUtility.getTimeStatus(data) == StatusResourceUtility.TimeStatus.BEFORE){
                        timeText = itemView.getResources().getString(R.string.details_from)+ " "+timeFormatter.format(startDate);
                    }else{
                        timeText = itemView.getResources().getString(R.string.details_since) + " "+timeFormatter.format(startDate);
                    }
                }else{
                    timeText = timeFormatter.format(startDate) + " " + itemView.getResources().getString(R.string.details_to) + " " +  timeFormatter.format(endDate);
                }
                timeLabel.setText(timeText);
            }else{
                dateLabel.setText("");
                timeLabel.setText("");
            }
        }else if( mapMode == MapModeItems.ALTERNATE_PARKING && isAltParkingAllowed && altParkingStatus == RoadSide.AlternateParkingStatus.DISABLED && altTimeStatus == StatusResourceUtility.TimeStatus.BEFORE ) {
            // BEFORE means this start time is not null; the time line reads "until" followed by
            // that time.
            Date altParkingStart = data.getAlternateParkingStartTime();

            dateLabel.setText(formatter.format(altParkingStart));

            String timeText =  itemView.getResources().getString(R.string.details_until) + " "+timeFormatter.format( altParkingStart);

            timeLabel.setText(timeText);
        } else {
            // Every other combination, including no operation, clears both labels so a recycled
            // card shows nothing from its previous road side.
            dateLabel.setText("");
            timeLabel.setText("");
        }

        // notification subscribe and hide when parked; a recycled card starts from the unparked look
        subscribeNotifButton.setVisibility( View.VISIBLE );
        parkedCarImage.setVisibility( View.GONE );
        // The parked road side hides the bell and shows the car; its selected state is left alone
        // because the button is gone.
        if(UserModel.getParkedRoadSideID( itemView.getContext()).equals( data.getRoadSideID() )){
            subscribeNotifButton.setVisibility( View.GONE );
            parkedCarImage.setVisibility( View.VISIBLE );
        }else if( DBHelper.getInstance( itemView.getContext() ).isFavoriteNotified( data.getRoadSideID() )){
            subscribeNotifButton.setSelected( true );
        }else{
            subscribeNotifButton.setSelected( false );
        }

        // set color of street
        int graphicColor = StatusResourceUtility.getColorFromStatusCode( data, itemView.getContext() );
        // 10 percent of each channel of the status colour, used as the end colour of the gradient
        // below.
        int darkerColor = StatusResourceUtility.getDarkerColorFromStatusCode( data, itemView.getContext() );

        // getWidth returns 0 until the container has been laid out, so a bind before layout gives
        // a zero-width gradient.
        int layoutWidth = container.getWidth() ;

        int factor = 180 ;
        // The gradient spans 180 percent of the width, e.g. 400 px gives 720 px, so only part of
        // the fade to the darker colour lies inside the card.
        int gradWidth = (int)(layoutWidth * (factor/100d));

        ShapeDrawable gradient = new ShapeDrawable(new RectShape());
        // REPEAT tiling restarts the gradient every gradWidth pixels.
        Shader shader = new LinearGradient(0, 0, gradWidth, 0, graphicColor, darkerColor, Shader.TileMode.REPEAT);
        gradient.getPaint().setShader(shader);

        // The visible background is the flat status colour from StatusResourceUtility.
        container.setBackgroundColor( graphicColor );



    }
}
