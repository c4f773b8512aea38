/*
 * Binds a list of SongItem entries to RecyclerView rows that show title, album, formatted duration
 * and album art, sized from the width and height given to the constructor. onCreateViewHolder
 * inflates a row and its ViewHolder fixes the row and artwork sizes once, while onBindViewHolder
 * fills in one position's data each time a row is reused. The row whose index equals the shared
 * PlaybackState.position is highlighted, so a change to that value shows only after the rows are
 * rebound.
 */
package com.raldeza.dayar.apps.music.player.pro.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldeza.dayar.apps.music.player.pro.R;
import com.raldeza.dayar.apps.music.player.pro.common.PlaybackState;
import com.raldeza.dayar.apps.music.player.pro.common.SongItem;

import java.util.ArrayList;
import java.util.Random;

public class AudioFilesAdapter extends RecyclerView.Adapter<AudioFilesAdapter.ViewHolder> {
    private final Random random;
    private SparseArray<Double> doubleCache = new SparseArray<>();
    private Context context;
    ArrayList<SongItem> audioFiles;
    /**
     * Row sizing is computed from these in the ViewHolder constructor, so changing them later
     * affects only rows created afterwards.
     */
    int itemWidth,itemHeight;

    public AudioFilesAdapter(Context context, ArrayList<SongItem> audioFiles, int width, int height) {
        super();
        this.context = context;
        this.audioFiles = audioFiles;
        this.itemHeight = height;
        this.itemWidth = width;
        this.random = new Random();
    }

    @Override
    public int getItemCount() {
        // The list is held by reference, so edits made elsewhere change this count but appear on
        // screen only after the adapter is notified.
        return audioFiles.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        holder.titleText.setText(audioFiles.get(position).getQueryDisplayName());
        holder.artistText.setText(audioFiles.get(position).getQueryAlbum());


        String duration=audioFiles.get(position).getQueryDuration();


        // Parses the duration string as milliseconds; a null or non-numeric value shows no
        // duration.
        try {
            long dur=new Long(duration);

            holder.durationText.setText(PlaybackState.milliSecondsToTimer(dur));
        } catch (NumberFormatException e) {
            holder.durationText.setText("");
        }

        // Rows are recycled, so both branches must set an image, or a reused row would keep the
        // art of the song it showed before.
        if(audioFiles.get(position).getAlbumBitmap()!=null){
            holder.albumImage.setImageBitmap(audioFiles.get(position).getAlbumBitmap());
        }else{
            holder.albumImage.setImageResource(R.drawable.defulticon02);
        }

        // Highlight the row of the song that is currently playing
        if (PlaybackState.position==position){
            holder.playIcon.setImageResource(R.drawable.ic_equalizer_white_24dp);
        holder.backgroundLayout.setBackgroundColor(context.getResources().getColor(R.color.ligh60Balck));

        }else{
            holder.playIcon.setImageResource(R.drawable.ic_play_arrow_white_24dp);
        holder.backgroundLayout.setBackgroundColor(context.getResources().getColor(R.color.transprent));

        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View layoutView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.adapter_audiofiles, parent, false);

        return new ViewHolder(layoutView);
    }



    /**
     * Declared as an inner class so it can read the adapter's itemWidth and itemHeight.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText,artistText,durationText;
        private ImageView albumImage,playIcon;
        RelativeLayout backgroundLayout,adapterLayout;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);

            backgroundLayout=(RelativeLayout)itemLayoutView.findViewById(R.id.lay_bg);
            adapterLayout=(RelativeLayout)itemLayoutView.findViewById(R.id.lay_adapter);
            // With integer division, an itemWidth of 1080 gives a row width of 1080 - 90 = 990,
            // and an itemHeight of 1920 gives a row height of 274.
            adapterLayout.getLayoutParams().width=itemWidth-(itemWidth/12);
            adapterLayout.getLayoutParams().height=itemHeight/7;
            titleText = (TextView) itemLayoutView.findViewById(R.id.text_title);
            artistText = (TextView) itemLayoutView.findViewById(R.id.text_artist);
            durationText = (TextView) itemLayoutView.findViewById(R.id.text_duration);
            albumImage = (ImageView) itemLayoutView.findViewById(R.id.image);
            // The artwork is square at one ninth of itemHeight, so 1920 gives 213 pixels on each
            // side.
            albumImage.getLayoutParams().width=itemHeight/9;
            albumImage.getLayoutParams().height=itemHeight/9;
            playIcon =(ImageView)itemLayoutView.findViewById(R.id.image_list_play) ;

        }
    }

}
