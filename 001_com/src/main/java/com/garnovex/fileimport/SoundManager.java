/*
 * Plays short sound effects and records or plays back audio files through one shared instance.
 * Effects are loaded into a SoundPool and kept in soundIds under fixed slot keys. The load methods
 * must run before the play methods, which otherwise return silently. Slot one can also loop until
 * stopLoop is called. Recording and file playback each hold a single MediaRecorder or MediaPlayer.
 */
package com.garnovex.fileimport;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

public class SoundManager
{
    private SoundPool soundPool;
    /**
     * Maps a slot constant to the sound id returned by SoundPool.load.
     */
    private Map<Integer, Integer> soundIds;
    private static SoundManager instance;
    /**
     * Stream id of the running loop, which stopLoop needs to stop it.
     */
    private int streamId;
    private boolean looping;
    private final int slotZero = 0;private final int slotOne = 1;private final int taskSlot = 2;private final int successSlot =3;
    private final int failSlot = 4;private final int startSlot = 5;private final int finishSlot = 6;

    private MediaPlayer mediaPlayer = null;
    private MediaRecorder mediaRecorder = null;

    /**
     * Created on the first call, with a pool of at most 5 simultaneous streams on the music
     * stream; later calls return the same instance.
     */
    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
            instance.soundPool = new SoundPool(5,
                    AudioManager.STREAM_MUSIC, 0);
            instance.soundIds = new HashMap<Integer, Integer>();
        }
        return instance;
    }

    public void loadSoundToSlotOne(Context context, int soundResourceId){
        soundIds.put(slotOne, soundPool.load(context, soundResourceId, 1));
    }

    public void loadSoundToSlotZero(Context context, int soundResourceId){
        soundIds.put(slotZero, soundPool.load(context, soundResourceId, 1));
    }

    /**
     * Fills slots 2 to 6 in one call. playEffect checks only for slot 2 and relies on this method
     * having filled the others along with it.
     */
    public void loadSoundBatch(Context context, int taskId, int success, int fail, int start, int finish){
        soundIds.put(taskSlot, soundPool.load(context, taskId, 1));
        soundIds.put(successSlot, soundPool.load(context, success, 1));
        soundIds.put(failSlot, soundPool.load(context, fail, 1));
        soundIds.put(startSlot, soundPool.load(context, start, 1));
        soundIds.put(finishSlot, soundPool.load(context, finish, 1));
    }

    public void playSlotOne() {
        if (soundIds == null)
        {
            return;
        }

        if (!soundIds.containsKey(slotOne)){
            return;
        }

        // Full volume on both channels, priority 0, no repeat, normal rate.
        soundPool.play(soundIds.get(slotOne), 1, 1, 0, 0, 1);
    }

    public void playSlotZero() {
        if (soundIds == null)
        {
            return;
        }

        if (!soundIds.containsKey(slotZero)){
            return;
        }

        soundPool.play(soundIds.get(slotZero), 1, 1, 0, 0, 1);
    }

    public void startLoop() {
        if (looping) {
            return;
        }
        if (soundIds == null)
        {
            return;
        }

        if (!soundIds.containsKey(slotOne)){
            return;
        }

        // A loop count of -1 repeats until stopped, and rate 2 plays at double speed. The looping
        // flag keeps a second call from starting another stream.
        streamId = soundPool.play(soundIds.get(slotOne), 1, 1, 0, -1, 2);
        looping = true;
    }

    public void stopLoop() {
        if (!looping) {
            return;
        }
        if (soundIds == null)
        {
            return;
        }

        if (!soundIds.containsKey(slotOne)){
            return;
        }

        soundPool.stop(streamId);
        looping = false;
    }

    public void playEffect(int type) {
        if (soundIds == null)
        {
            return;
        }

        if (!soundIds.containsKey(taskSlot)){
            return;
        }

        // type 0 plays the task sound, 1 success, 2 fail, 4 finish and 5 start; 3 and any other
        // value play nothing.
        int id = 0;
        switch (type) {
            case 0:
                id = soundIds.get(taskSlot);
                break;
            case 1:
                id = soundIds.get(successSlot);
                break;
            case 2:
                id = soundIds.get(failSlot);
                break;
            case 4:
                id = soundIds.get(finishSlot);
                break;
            case 5:
                id = soundIds.get(startSlot);
                break;
            default:
                return;
        }
        if (id <= 0) {
            return;
        }

        soundPool.play(id, 1, 1, 0, 0, 1);
    }

    public void startRecording(String path){
        if (path == null || path.isEmpty()){
            return;
        }

        // The source, output format, file and encoder are set in the order MediaRecorder requires
        // before prepare.
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setOutputFile(path);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        try{
            mediaRecorder.prepare();
        }catch (java.io.IOException e){
            // A failed prepare releases the recorder and clears the field, so a later
            // stopRecording does nothing.
            mediaRecorder.release();
            mediaRecorder = null;
            return;
        }
        mediaRecorder.start();

    }

    public void stopRecording(){
        if (mediaRecorder == null){
            return;
        }
        mediaRecorder.stop();
        mediaRecorder.release();
        mediaRecorder = null;
    }

    public void playFile(String path){
        if (path == null || path.isEmpty()){
            return;
        }

        // Any previous player is released first, so only one file plays at a time.
        if (mediaPlayer != null){
            mediaPlayer.release();
            mediaPlayer = null;
        }

        mediaPlayer = new MediaPlayer();
        // An IOException leaves the new player unstarted and is not reported.
        try{
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.start();
        }catch (java.io.IOException e){
        }
    }
}
