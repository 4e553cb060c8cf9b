/*
 * Plays spoken payment and order announcements from SoundPool clips on a dedicated HandlerThread.
 * onCreate starts the thread and loads every clip into soundMap. Each start intent is forwarded as
 * a Message to ServiceHandler, whose handleMessage either starts an announcement or queues it as
 * an "inMod;amt" string while one is playing. broadcast schedules the clips of one announcement as
 * delayed callbacks, followed by a callback that pulls the next queued entry, so announcements
 * play one after another. A start intent with action "stop", or destroying the service, drops
 * everything still scheduled.
 */
package com.bratelio.cashier.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.collection.ArrayMap;
import androidx.core.app.NotificationCompat;

import com.generic_oem.cashier.R;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.bratelio.cashier.ui.activity.SplashAct;
import com.bratelio.cashier.utils.DeviceUtils;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 语音播报service
 */
public class VoiceAnnounceService extends Service {

    private boolean mRedelivery;

    private volatile ServiceHandler mServiceHandler;
    private volatile Looper mServiceLooper;
    private String mName;

    public VoiceAnnounceService() {
        // The system creates services through this no-arg constructor, which fixes the thread
        // name.
        this("VoiceAnnounceService");
    }

    public VoiceAnnounceService(String name) {
        super();
        mName = name;
    }

    /**
     * Chooses a 2000 ms lead-in for the first announcement after creation; every later one starts
     * after 300 ms.
     */
    private boolean firstCreat = true;
    SoundPool soundPool;
    /**
     * Picks between two resource sets for the shared clips; it is assigned only here, so the new
     * set is always used.
     */
    private boolean isUseNewVoice = true;
    /**
     * Maps clip keys to SoundPool sample ids. Every character that DeviceUtils.convertToChineseMoney
     * can return must be a key here, because each one is looked up and a missing key fails when
     * the null id is unboxed in play.
     */
    ArrayMap<String, Integer> soundMap = new ArrayMap<>();

    /**
     * Creates the silent channel on first use, then builds the foreground notification whose tap
     * opens SplashAct; NotificationChannel needs API 26, which onStartCommand checks before
     * calling this.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private Notification getNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (manager.getNotificationChannel("notification_tianque") == null) {
            NotificationChannel channel = new NotificationChannel("notification_tianque", "服务通知", NotificationManager.IMPORTANCE_NONE);
            manager.createNotificationChannel(channel);
        }
        Intent nfIntent = new Intent(this, SplashAct.class);
        PushAutoTrackHelper.hookIntentGetActivity(this, 0, nfIntent, 0);
        PendingIntent pi = PendingIntent.getActivity(this, 0, nfIntent, 0);
        PushAutoTrackHelper.hookPendingIntentGetActivity(pi, this, 0, nfIntent, 0);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, "notification_tianque")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentIntent(pi)
                        .setWhen(System.currentTimeMillis()).setContentText("会生活后台服务");
        return builder.build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The handler is ready before any clip loads, and onStartCommand, which the lifecycle runs
        // after onCreate, relies on mServiceHandler.
        HandlerThread thread = new HandlerThread(mName);
        thread.start();
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
        //加载音频
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            // Up to 23 streams may sound at once; amount characters start 330 ms apart, so clips
            // can overlap.
            soundPool = new SoundPool.Builder().setAudioAttributes(audioAttributes)
                    .setMaxStreams(23)
                    .build();
        } else {
            soundPool = new SoundPool(23, AudioManager.STREAM_MUSIC, 0);
        }

        // load returns a sample id at once while decoding continues in the background; the keys
        // are the strings broadcast passes to playDelayed, and the digit, point and unit keys
        // serve the amount characters.
        soundMap.put("sht", soundPool.load(this, isUseNewVoice ? R.raw.sht_new : R.raw.sht, 1));
        soundMap.put("yb", soundPool.load(this, isUseNewVoice ? R.raw.cion_new : R.raw.cion, 1));
        soundMap.put("dz", soundPool.load(this, isUseNewVoice ? R.raw.dz_new : R.raw.dz, 1));
        soundMap.put("0", soundPool.load(this, isUseNewVoice ? R.raw.ling_new : R.raw.ling, 1));
        soundMap.put("1", soundPool.load(this, isUseNewVoice ? R.raw.yi_new : R.raw.yi, 1));
        soundMap.put("2", soundPool.load(this, isUseNewVoice ? R.raw.er_new : R.raw.er, 1));
        soundMap.put("3", soundPool.load(this, isUseNewVoice ? R.raw.san_new : R.raw.san, 1));
        soundMap.put("4", soundPool.load(this, isUseNewVoice ? R.raw.si_new : R.raw.si, 1));
        soundMap.put("5", soundPool.load(this, isUseNewVoice ? R.raw.wu_new : R.raw.wu, 1));
        soundMap.put("6", soundPool.load(this, isUseNewVoice ? R.raw.liu_new : R.raw.liu, 1));
        soundMap.put("7", soundPool.load(this, isUseNewVoice ? R.raw.qi_new : R.raw.qi, 1));
        soundMap.put("8", soundPool.load(this, isUseNewVoice ? R.raw.ba_new : R.raw.ba, 1));
        soundMap.put("9", soundPool.load(this, isUseNewVoice ? R.raw.jiujiu : R.raw.jiu, 1));

        soundMap.put(".", soundPool.load(this, isUseNewVoice ? R.raw.dian_new : R.raw.dian, 1));
        soundMap.put("十", soundPool.load(this, isUseNewVoice ? R.raw.shi_new : R.raw.shi, 1));
        soundMap.put("百", soundPool.load(this, isUseNewVoice ? R.raw.bai_new : R.raw.bai, 1));
        soundMap.put("千", soundPool.load(this, isUseNewVoice ? R.raw.qian_new : R.raw.qian, 1));
        soundMap.put("万", soundPool.load(this, isUseNewVoice ? R.raw.wan_new : R.raw.wan, 1));
        soundMap.put("元", soundPool.load(this, isUseNewVoice ? R.raw.yuan_new : R.raw.yuan, 1));

        soundMap.put("canceltrade", soundPool.load(this, isUseNewVoice ? R.raw.canceltrade_new : R.raw.canceltrade, 1));
        soundMap.put("neworder", soundPool.load(this, R.raw.neworder, 1));
        soundMap.put("autorcvord", soundPool.load(this, R.raw.autorcvord, 1));
        soundMap.put("hx", soundPool.load(this, R.raw.hx, 1));
        soundMap.put("recharge", soundPool.load(this, R.raw.recharge, 1));//充值
        soundMap.put("balance_consume", soundPool.load(this, R.raw.balance_consume, 1));//余额消费

        soundMap.put("szrmb", soundPool.load(this, R.raw.szrmb, 1));
        soundMap.put("szdz", soundPool.load(this, R.raw.szdz, 1));

        soundMap.put("new_food_order", soundPool.load(this, R.raw.new_food_order, 1));
        soundMap.put("hsh", soundPool.load(this, R.raw.hsh, 1));
        soundMap.put("hshsk", soundPool.load(this, R.raw.hshsk, 1));
        soundMap.put("hshcz", soundPool.load(this, R.raw.hshcz, 1));
        soundMap.put("hshhyxf", soundPool.load(this, R.raw.hshhyxf, 1));
    }

    @Override
    public void onDestroy() {
        // Pending clips and chaining callbacks are dropped, and the pool is released on the handler
        // thread, so none of them runs against the released pool or the nulled map.
        mServiceHandler.removeCallbacksAndMessages(null);
        mServiceHandler.post(() -> {
            if (soundPool != null) {
                soundPool.release();
            }
            soundMap = null;
            mServiceLooper.quit();
        });
        stopForeground(true);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int startFlags, int startId) {
        PushAutoTrackHelper.onServiceStartCommand(this, intent, startFlags, startId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Foreground status is requested on every start command with the same id, 290, on API
            // 26 and above.
            startForeground(290, getNotification());
        }
        // The stop request is posted to the front of the handler queue instead of behind it, so it
        // also removes start messages not yet handled.
        if (intent != null && "stop".equals(intent.getStringExtra("action"))) {
            mServiceHandler.postAtFrontOfQueue(this::stopAnnounce);
        } else {
            Message msg = mServiceHandler.obtainMessage();
            msg.arg1 = startId;
            msg.obj = intent;
            mServiceHandler.sendMessage(msg);
        }
        // START_STICKY lets the system restart the service with a null intent, which handleMessage
        // ignores.
        return START_STICKY;
    }

    public void setIntentRedelivery(boolean enabled) {
        mRedelivery = enabled;
    }

    public void stopAnnounce() {
        if (mServiceHandler != null) {
            mServiceHandler.stopAnnounce();
        }
    }

    private final class ServiceHandler extends Handler {
        /**
         * Waiting announcements as "inMod;amt" strings, held while isPlayIng is true.
         */
        ConcurrentLinkedQueue<String> messageQueue = new ConcurrentLinkedQueue<>();
        /**
         * Stream id of the most recently started clip, or -1 when none is tracked.
         */
        private int currentStreamId = -1;
        /**
         * True from broadcast until a chaining callback finds messageQueue empty; it decides
         * whether a new intent plays now or waits.
         */
        boolean isPlayIng;

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Intent intent = (Intent) msg.obj; // 消息数据
            if (null == intent) {
                return;
            }
            String amt = intent.getStringExtra("amt"); // 订单金额
            String inMod = intent.getStringExtra("inMod"); // 场景
            // Modes 112 and 113 discard waiting announcements; 113 stops there, while 112 goes on
            // to play or queue its own clip.
            if ("112".equals(inMod) || "113".equals(inMod)) {
                messageQueue.clear();
                if ("113".equals(inMod)) {//无需语音播报
                    return;
                }
            } else if ("111".equals(inMod)) {//111 新订单
                // Two extra entries go in before this intent's own, so the new-order clip sounds
                // three times in a row; if idle it plays now and the chain plays both copies. The
                // copies carry 111 in both fields because this mode never reads the amount.
                messageQueue.offer("111;111");  //额外入队两次
                messageQueue.offer("111;111");
            }
            if (isPlayIng) {
                messageQueue.offer(inMod + ";" + amt);
            } else {
                broadcast(inMod, amt);
            }
        }

        /**
         * 语音播报启动
         *
         * @param inMod 场景
         * @param amt   订单金额
         */
        private void broadcast(String inMod, String amt) {
            // Delays accumulate from one origin: each clip is posted at the running total, then
            // the total grows by that clip's length. E.g. a first recharge whose amount converts
            // to four characters: yb at 2000, hshcz at 3000, characters at 4000, 4330, 4660 and
            // 4990, chain at 5320 ms.
            long delayTime = 0;
            isPlayIng = true;
            delayTime += firstCreat ? 2000 : 300;

            if ("223".equals(inMod)) {
                playDelayed("hx", delayTime);
                delayTime += 2000;
            } else if ("222".equals(inMod)) {
                playDelayed("canceltrade", delayTime);//如果是退款播报一下
                delayTime += 4000;
            } else if ("111".equals(inMod)) {
                playDelayed("neworder", delayTime);//如果是新订单播报一下
                delayTime += 4000;
            } else if ("112".equals(inMod)) {
                playDelayed("autorcvord", delayTime);//如果是自动接单播报一下
                delayTime += 5000;
            } else if (!"333".equals(inMod)) {
                // Any mode besides the fixed ones, including a null mode, is announced as an
                // amount, and each character of the converted text selects one clip.
                String amount = DeviceUtils.convertToChineseMoney(amt);
                int i = 0;
                playDelayed("yb", delayTime);
                delayTime += 1000;
                if ("recharge".equals(inMod)) {
                    playDelayed("hshcz", delayTime); //"充值"
                } else if ("balance_consume".equals(inMod)) {
                    playDelayed("hshhyxf", delayTime); //"消费"
                    // Consumption gets 200 ms more before the amount than recharge or plain
                    // receipt.
                    delayTime += 200;
                } else {
                    playDelayed("hshsk", delayTime); //"收款"
                }

                delayTime += 1000;//延迟一秒播报整个金额

                //播报看具体的金额
                for (char c : amount.toCharArray()) {
                    // Characters start 330 ms apart, and afterwards the total advances by 330 ms
                    // per character.
                    playDelayed(c + "", delayTime + i * 330);  //播报值
                    i++;
                }
                delayTime += i * 330;
            } else {
                playDelayed("new_food_order", delayTime); //如果是新餐饮订单播报一下
                delayTime += 4000;
            }
            firstCreat = false;

            // Posted last with the full duration, this runs after every clip callback of the
            // announcement; it plays the next queued entry or, with an empty queue, clears
            // isPlayIng so the next intent plays at once.
            this.postDelayed(() -> {
                String poll = messageQueue.poll();
                if (!TextUtils.isEmpty(poll)) {
                    // Splitting on ";" restores mode and amount; an amount that was null comes
                    // back as the text "null".
                    String[] split = poll.split(";");
                    broadcast(split[0], split[1]);
                } else {
                    isPlayIng = false;
                }
            }, delayTime);
        }

        private void playDelayed(String key, long delayTime) {
            this.postDelayed(() -> {
                // Runs on the handler thread; currentStreamId keeps only the latest stream, so
                // earlier overlapping clips are not tracked.
                Integer soundId = soundMap.get(key);
                currentStreamId = soundPool.play(soundId, 1, 1, 0, 0, 1);
            }, delayTime);
        }

        public void stopAnnounce() {
            // Clears the queue, removes every pending clip and chain callback, stops only the
            // latest tracked stream, and marks playback idle so the next start message plays
            // immediately.
            messageQueue.clear();
            this.removeCallbacksAndMessages(null);
            if (currentStreamId != -1) {
                soundPool.stop(currentStreamId);
                currentStreamId = -1;
            }
            isPlayIng = false;
        }
    }
}
