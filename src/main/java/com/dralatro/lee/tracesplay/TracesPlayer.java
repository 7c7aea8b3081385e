/*
 * Plays a recorded audio track through TracesMediaPlayer and replays timestamped whiteboard traces
 * in step with it. Callers construct the player, then call setUp, then start. setUp must come
 * first because start and the handler call the listener it stores without a null check. A Handler
 * loop reads the media position, binary-searches the records for the last one at or before it,
 * draws from the last drawn index, reports progress and re-posts itself every 50 ms while audio
 * plays. Seek, pause, end and replay post one-off draw messages into the same loop, which shares
 * the wrapper's lastTraceRecordIndex.
 */
package com.dralatro.lee.tracesplay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dralatro.lee.tracesplay.view.TracesPlayerLayout;
import com.dralatro.lee.tracesplay.view.WhitBoardLayout;
import com.dralatro.tutor.whiteboard.data.TraceRecord;

import java.util.List;

public class TracesPlayer implements WhitBoardLayout.ReplayInterface{

    private static final String TAG = "TracesPlayer";

    /**
     * Message codes for EventHandler. DRAW_TRACK is the repeating playback tick, DRAW_SEEK is a
     * one-off redraw that may move backwards, and DRAW_END draws through the last record.
     */
    public static final int MSG_DRAW_TRACK = 2;
    public static final int MSG_STATE_CHANGE = 3;
    public static final int MSG_DRAW_END = 4;
    public static final int MSG_DRAW_SEEK = 5;

    private TracesMediaPlayer mediaPlayer;

    private TrackPlayerStateChanged mTracesPlayerStateChanged;

    public static long time;

    public TracesWrapper tracesWrapper;
    private String wavFile;
    private String dirPath;
    private String traceName;
    /**
     * True while the user drags the progress. While it is set, the draw loop neither reports
     * progress nor re-posts itself.
     */
    private boolean isSeeking = false;

    public TracesPlayer(String wavFile,String dirPath,String traceName,
                            int duration,int startOffset){

        this.dirPath = dirPath;
        this.wavFile = wavFile;
        this.traceName = traceName;

        tracesWrapper = new TracesWrapper();

        if (mediaPlayer == null){
            mediaPlayer = new TracesMediaPlayer(duration,startOffset);
        }
    }

    /**
     * Attaches the wrapper to the layout's whiteboard and records, and makes this player the
     * board's replay callback. Throws NullPointerException when the layout has no state listener.
     */
    public void setUp(List<TraceRecord> traceRecords,TracesPlayerLayout tracesLayout){

        tracesWrapper.setTracesbackLayout(tracesLayout.getPBWhiteboard(),dirPath,traceName);

        tracesWrapper.setTraceRecords(traceRecords);

        tracesWrapper.setReplayInterface(this);

        mTracesPlayerStateChanged = tracesLayout.getTrackPlayerStateChanged();
        if (mTracesPlayerStateChanged == null){
            throw new NullPointerException("trackPlay state change listener is Null");
        }
    }

    public void start(){

        if(mediaPlayer.prePareSound(wavFile)) {
        }

        // The position is pinned to the duration so that pause and resume recognise the end by
        // equality. The posted end draw then paints every remaining record.
        mediaPlayer.setOnCompletionListener(new TracesMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                mTracesPlayerStateChanged.onPlayStateChanged(false);
                mTracesPlayerStateChanged.onPlayEndChanged();
                if (mediaPlayer.getCurrentPosition() != mediaPlayer.getDuration()) {
                    mediaPlayer.setPosition(mediaPlayer.getDuration());
                }

                if (eventHandler != null) {
                    eventHandler.playEnd();
                }
            }
        });

        eventHandler.sendEmptyMessage(MSG_STATE_CHANGE);

        if (mediaPlayer != null){
            mTracesPlayerStateChanged.onDurationChanged(mediaPlayer.getDuration());
        }
        eventHandler.startDraw();
    }

    /**
     * The seek draw lets the board be rebuilt at the new position, even below the last drawn
     * record.
     */
    public void seek(int position){
        if (mediaPlayer != null){
            mediaPlayer.seekTo(position);
            eventHandler.seek();
        }
    }

    /**
     * mediaPlayer is set in the constructor and never cleared here, so this holds for every
     * constructed player.
     */
    public boolean isStarted(){
        return mediaPlayer != null;
    }

    public boolean isPlaying(){
        boolean ret = false;

        if (mediaPlayer != null){
            ret = mediaPlayer.isPlaying();
        }
        return ret;
    }

    public void pause() {

        if (mediaPlayer != null){
            mediaPlayer.pausePlay();
            // The seek draw repaints the paused position. Because isPlaying is now false, draw
            // queues no further tick, and that stops the loop.
            eventHandler.seek();
            eventHandler.sendEmptyMessage(MSG_STATE_CHANGE);

            if (mediaPlayer.getCurrentPosition() == mediaPlayer.getDuration()){
                if (tracesWrapper != null){
                    tracesWrapper.showReplayView();
                }
            }
        }

    }

    public void resume(){

        if (mediaPlayer != null){

            // Before the end, audio resumes and the tick loop restarts. Exactly at the end,
            // playback restarts from zero. A position past the duration does nothing.
            if (mediaPlayer.getCurrentPosition() < mediaPlayer.getDuration()){
                if (!mediaPlayer.isPlaying()){
                    mediaPlayer.resumePlay();
                }
                eventHandler.sendEmptyMessage(MSG_STATE_CHANGE);
                eventHandler.startDraw();
            }else if (mediaPlayer.getCurrentPosition() == mediaPlayer.getDuration()){

                tracesWrapper.dismissReplayView();

                replay();
            }
        }

    }

    public void stop(){

        if (mediaPlayer != null){
            mediaPlayer.stopPlay();
        }
    }

    public void release(){
        isSeeking = false;

        // A null token removes every pending message, so no draw runs against the recycled player.
        eventHandler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null){
            mediaPlayer.recycle();
        }
    }

    /**
     * Created by the no-argument Handler constructor during field initialisation, so it binds to
     * the Looper of the thread that constructs TracesPlayer. All drawing and listener calls run on
     * that thread.
     */
    EventHandler eventHandler = new EventHandler();

    private class EventHandler extends Handler {
        public EventHandler(){

        }

        public EventHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {

            int index;
            switch (msg.what){
                case MSG_DRAW_SEEK:
                case MSG_DRAW_TRACK:
                    long next = mediaPlayer.getNextPosition();

                    index = tracesWrapper.getIndexByTime(next, msg.what == MSG_DRAW_SEEK);
                    int progress = (int) mediaPlayer.getCurrentPosition();
                    draw(index, progress, false, msg.what == MSG_DRAW_SEEK, next);
                    break;
                case MSG_STATE_CHANGE:
                    mTracesPlayerStateChanged.onPlayStateChanged(isPlaying());
                    break;
                case MSG_DRAW_END:
                    index = tracesWrapper.getEndIndex();
                    int duration = mediaPlayer.getDuration();
                    Log.d(TAG, "playEnd  getIndexByTime return index=" + index + ",message.arg2=" + duration);
                    draw(index, duration, true, false, -1);
                    break;
            }
        }

        private void draw(int index, int progress, boolean isEnd, boolean isSeek, long time) {
            // Read before drawing, so the load view can be shown again afterwards when playback is
            // not running.
            boolean isLoadViewVisible = tracesWrapper.isLoadViewVisible();
            if (tracesWrapper != null && tracesWrapper.drawTraces(index, isSeek, time)) {
            }
            if (!isSeeking) {

                if (mTracesPlayerStateChanged != null){
                    mTracesPlayerStateChanged.onProgressChanged(progress);
                }
                // While playing, the next tick is queued 50 ms later. After the end draw, or when
                // paused, nothing is queued.
                if (isPlaying() && !isEnd) {
                    sleep();
                }

                if (!isPlaying() && isLoadViewVisible) {
                    tracesWrapper.showLoadView();
                }
            }
        }

        /**
         * Each entry point below clears all pending draw messages first, so they never stack up
         * duplicate draws.
         */
        private void resetDraw() {
            removeMessages(MSG_DRAW_SEEK);
            removeMessages(MSG_DRAW_END);
            removeMessages(MSG_DRAW_TRACK);
        }

        public void startDraw() {
            resetDraw();
            sendEmptyMessage(MSG_DRAW_TRACK);
        }

        public void sleep() {
            resetDraw();
            sendEmptyMessageDelayed(MSG_DRAW_TRACK, 50);
        }

        public void seek() {
            resetDraw();
            sendEmptyMessage(MSG_DRAW_SEEK);
        }

        public void playEnd() {
            resetDraw();
            sendEmptyMessage(MSG_DRAW_END);
        }
    }

    public void notifySeek(boolean isSeeking) {
        this.isSeeking = isSeeking;
        tracesWrapper.dismissDrawPen();
    }

    /**
     * When the drag ends (isSeeking false), the audio seeks to position. The replay view is shown
     * only when position equals the duration. The flag is stored last, but the seek draw runs
     * later on the handler and so sees the new value.
     */
    public void notifySeek(boolean isSeeking, int position) {
        tracesWrapper.dismissLoadView();
        if (!isSeeking) {
            seek(position);
        }

        if (tracesWrapper != null){

            if (position == mediaPlayer.getDuration()){
                tracesWrapper.showReplayView();
            }else {
                tracesWrapper.dismissReplayView();
            }
        }

        this.isSeeking = isSeeking;
    }

    /**
     * seek(0) queues a seek draw that rebuilds the board from the start. The resume, state and
     * tick messages are queued after it.
     */
    @Override
    public void replay() {
        tracesWrapper.setDrawInFirstRcd(false);

        seek(0);
        if (mediaPlayer != null) {

            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.resumePlay();
            }

            eventHandler.sendEmptyMessage(MSG_STATE_CHANGE);

            eventHandler.sendEmptyMessage(MSG_DRAW_TRACK);
        }
    }

    public class TracesWrapper {

        private WhitBoardLayout tracesLayout;

        private List<TraceRecord> traceRecords;

        private int lastTraceRecordIndex;

        public void setTraceRecords(List<TraceRecord> traceRecords){
            this.traceRecords = traceRecords;
        }

        public void setTracesbackLayout(WhitBoardLayout layout,String dataPath,String traceName){
            this.tracesLayout = layout;
            this.tracesLayout.setDataPath(dataPath,traceName);
        }

        public void setReplayInterface(WhitBoardLayout.ReplayInterface replayInterface){
            tracesLayout.setReplayInterface(replayInterface);
        }

        /**
         * Draws records from lastTraceRecordIndex up to index. During playback the target is
         * clamped so drawing never goes backwards. A seek may lower it, even to -1 when time
         * precedes the first record. An empty list only triggers the board's end-of-seek redraw.
         */
        public boolean drawTraces(int index,boolean isSeek,long time) {

            if (traceRecords.size() <= 0){

                if (isSeek){
                    tracesLayout.drawWhenEndSeek();
                }
                return false;
            }

            int recordIndex = lastTraceRecordIndex;
            if (!isSeek && recordIndex > index){
                index = recordIndex;
            }

            tracesLayout.addTraces(traceRecords,recordIndex,index,isSeek,time);

            lastTraceRecordIndex = index;
            return traceRecords.size() > recordIndex + 1;
        }

        public int getEndIndex(){
            // Gives -1 for an empty list and 0 when no list was set.
            return traceRecords != null? traceRecords.size()-1 : 0;
        }

        /**
         * Returns -1 when the list is empty or time precedes the first timestamp. Otherwise it
         * returns the last record at or before time, found by halving the bracket. Example with
         * timestamps 0,100,200,300 and time 150: middle 1 (100 < 150) becomes startIndex, middle 2
         * (200 > 150) becomes endIndex, then middle 1 equals startIndex and is returned.
         */
        public int getIndexByTime(long time,boolean isSeek){
            int index = 0;
            if (traceRecords.size() <= 0){
                return -1;
            }

            if (time < traceRecords.get(0).getTimestamp()){
               return -1;
            }

            int startIndex = 0;
            if (traceRecords != null && traceRecords.size() > startIndex){

                if (startIndex < 0){
                    startIndex = 0;
                }
                TraceRecord rcd = traceRecords.get(startIndex);

                int endIndex = traceRecords.size() - 1;
                TraceRecord  endTrack = traceRecords.get(endIndex);
                long startTime = rcd.getTimestamp();
                long endTime = endTrack.getTimestamp();
                int middle = 0;
                while (true) {

                    if (time > startTime && time < endTime){
                        middle = (startIndex + endIndex) / 2;
                    }else if (time < startTime){
                        middle = startIndex / 2;
                    }else if (time >= endTime){
                        index = endIndex;
                        break;
                    }else if (time >= startTime){
                        index = startIndex;
                        break;
                    }

                    //两个相邻的时间戳不存在中间的数
                    if (middle == startIndex || middle == endIndex) {

                        index = middle;

                        break;
                    }

                    long middTime = traceRecords.get(middle).getTimestamp();
                    if (middTime > time) {
                        endTime = middTime;
                        endIndex = middle;
                    } else if (middTime < time) {
                        startTime = middTime;
                        startIndex = middle;
                    } else {
                        //找到跟当前位置相同的轨迹点
                        index = middle;
                        break;
                    }
                }

            }

            // During playback the result never drops below the last drawn index, matching the
            // clamp in drawTraces.
            if (!isSeek && index < lastTraceRecordIndex){
                index = lastTraceRecordIndex;
            }

            return index;

        }

        public boolean isLoadViewVisible() {
            return tracesLayout.isLoadViewVisible();
        }

        public void showLoadView() {
            tracesLayout.showLoadView();
        }

        public void dismissLoadView() {
            tracesLayout.dismissLoadView();
        }

        public void dismissDrawPen() {
            tracesLayout.dismissDrawPen();
        }

        public void dismissReplayView(){
            tracesLayout.dismissReplayView();
        }

        public void showReplayView(){
            tracesLayout.showReplayView();
        }

        public void setDrawInFirstRcd(boolean b) {
            tracesLayout.setDrawInFirstRcd(b);
        }
    }

    /**
     * Listener the layout supplies. Progress and duration use the media player's position units.
     */
    public interface TrackPlayerStateChanged{
        void onPlayEndChanged();
        void onDurationChanged(int duration);

        void onProgressChanged(int progress);

        void onPlayStateChanged(boolean isPlay);
    }
}
