/*
 * Plays the game's sound effects through one shared SoundPool, gated by an on/off setting kept in
 * default shared preferences. getInstance builds the single instance, which maps each public key
 * to a raw resource. playSound starts loading that resource, and the load-complete listener plays
 * it once loading finishes, so sound starts asynchronously. updateSoundStatus flips and stores the
 * setting, and clear releases the pool and forgets the instance.
 */
package cytetra.worldwide.hez;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.SparseArray;

import cytetra.worldwide.carta.R;

public class SoundManager {

    /**
     * These values are the keys of mSoundPoolMap; playSound expects one of 0 through 26.
     */
    public static final int WIN = 0;
    public static final int LOSE = 1;
    public static final int SHUFFLE = 2;
    public static final int DRAW = 3;
    public static final int PLAY = 4;
    public static final int RONDA = 5;
    public static final int TRINGA = 6;
    public static final int WAHED = 7;
    public static final int MISSA = 8;
    public static final int KHAMSA = 9;
    public static final int ACHRA = 10;
    public static final int SAAD_RONDA = 11;
    public static final int SAAD_TRINGA = 12;
    public static final int SAAD_WAHED = 13;
    public static final int SAAD_MISSA = 14;
    public static final int SAAD_KHAMSA = 15;
    public static final int SAAD_ACHRA = 16;
    public static final int DHEB = 17;
    public static final int ZRAWET = 18;
    public static final int SYOUF = 19;
    public static final int COPAS = 20;
    public static final int JOUJ = 21;
    public static final int REBAA = 22;
    public static final int STA = 23;
    public static final int TMENIA = 24;
    public static final int TALEB = 25;
    public static final int REPOS = 26;
    private static SoundManager mSoundManager;
    /**
     * The most streams the pool plays at once; when more are requested, SoundPool stops a
     * lower-priority stream to make room.
     */
    private static final int maxSounds = 10;
    private SoundPool mSoundPool;
    private SparseArray<Integer> mSoundPoolMap;
    private AudioManager mAudioManager;
    private Context context;
    private SharedPreferences prefs;
    /**
     * 1 means sounds play and 0 means muted. The value is read from and written to the
     * "PLAY_SOUND" preference, defaulting to 1 when nothing is stored.
     */
    private int soundCoef = 1;

    private SoundManager(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        soundCoef = prefs.getInt("PLAY_SOUND", 1);
        // API 21 and later build the pool with audio attributes marking it as media, while older
        // versions pass the music stream type to the constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mSoundPool = new SoundPool.Builder()
                    .setMaxStreams(maxSounds)
                    .setAudioAttributes(
                            new AudioAttributes.Builder()
                                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                    .setUsage(AudioAttributes.USAGE_MEDIA)
                                    .build()).build();
        } else {
            mSoundPool = new SoundPool(maxSounds, AudioManager.STREAM_MUSIC, 0);
        }
        // Playback happens here because a sample cannot play until its load has finished. Each
        // completed load triggers one play at the current music stream volume, with priority 1, no
        // loop and normal rate.
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                mAudioManager = (AudioManager) mSoundManager.context.getSystemService(Context.AUDIO_SERVICE);
                int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                soundPool.play(sampleId, streamVolume, streamVolume, 1, 0, 1f);
            }
        });
        mSoundPoolMap = new SparseArray<Integer>();
        mSoundPoolMap.put(WIN, R.raw.win);
        mSoundPoolMap.put(LOSE, R.raw.lose);
        mSoundPoolMap.put(SHUFFLE, R.raw.shuffle);
        mSoundPoolMap.put(DRAW, R.raw.draw);
        mSoundPoolMap.put(PLAY, R.raw.play);
        // RONDA through ACHRA point at the same raw files as SAAD_RONDA through SAAD_ACHRA, so
        // either key of a pair plays the same clip.
        mSoundPoolMap.put(RONDA, R.raw.saad_ronda);
        mSoundPoolMap.put(TRINGA, R.raw.saad_tringa);
        mSoundPoolMap.put(WAHED, R.raw.saad_wahed);
        mSoundPoolMap.put(MISSA, R.raw.saad_missa);
        mSoundPoolMap.put(KHAMSA, R.raw.saad_khamsa);
        mSoundPoolMap.put(ACHRA, R.raw.saad_aachra);
        mSoundPoolMap.put(SAAD_RONDA,R.raw.saad_ronda);
        mSoundPoolMap.put(SAAD_TRINGA,R.raw.saad_tringa);
        mSoundPoolMap.put(SAAD_WAHED,R.raw.saad_wahed);
        mSoundPoolMap.put(SAAD_MISSA, R.raw.saad_missa);
        mSoundPoolMap.put(SAAD_KHAMSA, R.raw.saad_khamsa);
        mSoundPoolMap.put(SAAD_ACHRA, R.raw.saad_aachra);
        mSoundPoolMap.put(DHEB, R.raw.saad_dheb);
        mSoundPoolMap.put(ZRAWET, R.raw.saad_zrawet);
        mSoundPoolMap.put(SYOUF, R.raw.saad_syouf);
        mSoundPoolMap.put(COPAS, R.raw.saad_copas);
        mSoundPoolMap.put(JOUJ, R.raw.saad_jouj);
        mSoundPoolMap.put(REBAA, R.raw.saad_rebaa);
        mSoundPoolMap.put(STA, R.raw.saad_sta);
        mSoundPoolMap.put(TMENIA, R.raw.saad_tmenia);
        mSoundPoolMap.put(TALEB, R.raw.saad_kantaleb);
        mSoundPoolMap.put(REPOS, R.raw.saad_repos);
    }

    /**
     * Only the first call's context is kept. Later calls return the existing instance and ignore
     * their argument until clear resets the singleton.
     */
    public static SoundManager getInstance(Context context) {
        if (mSoundManager == null) {
            mSoundManager = new SoundManager(context);
        }
        return mSoundManager;
    }

    /**
     * An index with no entry makes get return null, and unboxing that for load throws
     * NullPointerException. Each call loads the file again, producing a new sample id that the
     * listener then plays.
     */
    public void playSound(int index) {
        // Playback starts in the load-complete listener.
        if (soundCoef == 1)
            mSoundPool.load(context, mSoundPoolMap.get(index), 1);
    }

    /**
     * For example, a stored 1 becomes 0 and is written back, so the mute choice survives restarts;
     * apply saves it asynchronously.
     */
    public void updateSoundStatus() {
        if (soundCoef == 0) {
            soundCoef = 1;
        } else {
            soundCoef = 0;
        }
        prefs.edit().putInt("PLAY_SOUND", soundCoef).apply();
    }

    public int getSoundStatus() {
        return soundCoef;
    }

    /**
     * Releases the pool and drops the singleton, so the next getInstance builds a working one. A
     * caller that still holds this instance plays nothing more through it.
     */
    public void clear() {
        if (mSoundPool != null) {
            mSoundPool.release();
        }
        mSoundPool = null;
        mAudioManager = null;
        mSoundPoolMap = null;
        if (mSoundManager == this) {
            mSoundManager = null;
        }
    }


}
