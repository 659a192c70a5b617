/*
 * Drives the NFC service under Robolectric. setUp declares the NFC feature, enables the adapter,
 * starts Maia with NFC, and resumes a page the service can register foreground dispatch on.
 * discover then plays the system's part: it copies the intent saved in the dispatch PendingIntent,
 * adds a tag and optionally an NDEF message, and launches NFCTempActivity with it. Both callbacks
 * write into the one-slot result array, which each test asserts on right after discover.
 */
package com.calsalia.app.maia.nfc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Parcelable;

import com.calsalia.app.maia.base.biz.service.NFCService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.biz.container.Maia;
import com.calsalia.app.maia.base.entity.MaiaNfcReadCallback;
import com.calsalia.app.maia.base.entity.MaiaNfcWriteCallback;
import com.calsalia.app.maia.base.entity.NfcBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

/**
 * NFC: once enabled, the resumed page holds foreground dispatch; a tag delivered to its intent is read
 * (card number, text, identifier) or written with a text record that keeps its identifier.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NfcTest {
    /**
     * A two-byte tag id, expected back as the uppercase hex string 04A2 in CardNo.
     */
    private static final byte[] TAG_ID = {0x04, (byte) 0xA2};
    private NFCService service;
    private NfcAdapter adapter;
    /**
     * A one-element array, so the anonymous callbacks can store into it. Each callback overwrites
     * the previous value.
     */
    private final String[] result = new String[1];
    /**
     * Filled by the proxy tag service when ndefWrite is called.
     */
    private NdefMessage written;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Declaring the feature is what gives getDefaultAdapter an adapter to return below.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        Maia.getInstance().init(app, false).enableNFC();
        service = RouteProvider.getInstance().getService(NFCService.class);
        // The resumed page is where foreground dispatch gets registered. discover later reads the
        // PendingIntent from that registration.
        Robolectric.buildActivity(Activity.class).setup();
        adapter = NfcAdapter.getDefaultAdapter(app);
        shadowOf(adapter).setEnabled(true);
    }

    /** What the system does with a discovered tag: fills the foreground-dispatch intent and starts it. */
    private void discover(Tag tag, NdefMessage message) {
        // Copying the saved intent keeps its target component, and the action is then replaced
        // with NDEF_DISCOVERED.
        Intent intent = new Intent(shadowOf(shadowOf(adapter).getIntent()).getSavedIntent());
        intent.setAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
        if (tag != null) {
            intent.putExtra(NfcAdapter.EXTRA_TAG, tag);
        }
        if (message != null) {
            intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[]{message});
        }
        // Building and setting up NFCTempActivity with the intent stands in for the system
        // delivering it.
        Robolectric.buildActivity(NFCTempActivity.class, intent).setup();
    }

    private void startRead() {
        service.startNfcRead(new MaiaNfcReadCallback() {
            @Override
            public void onRead(NfcBean bean) {
                // Joins the three fields as CardNo|Info|Identifier, so a single string covers all
                // of them.
                result[0] = bean.CardNo + "|" + bean.Info + "|" + bean.Identifier;
            }

            @Override
            public void onFail(int code, String msg) {
                // Records only the code, so the tests compare it as "fail <code>".
                result[0] = "fail " + code;
            }
        });
    }

    @Test
    public void readsTag() {
        // the system fills the tag into the dispatch intent: it must be mutable
        assertTrue((shadowOf(shadowOf(adapter).getIntent()).getFlags() & PendingIntent.FLAG_MUTABLE) != 0);
        startRead();
        NdefRecord record = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT,
                "ID-7".getBytes(StandardCharsets.UTF_8), "hello".getBytes(StandardCharsets.UTF_8));
        // The tag has no technologies and no service handle, so this read works from the tag id
        // and the NDEF message extra alone.
        discover(new Tag(TAG_ID, new int[0], new Bundle[0], 0, 0L, null), new NdefMessage(record));
        assertEquals("04A2|hello|ID-7", result[0]);

        // an intent without a tag is a failed read, not a crash
        discover(null, null);
        // A missing tag is reported through onFail with code 2.
        assertEquals("fail 2", result[0]);
        service.closeNfcRead();
    }

    @Test
    public void writesRecordWithIdentifier() {
        // ndefWrite's second argument is the message. Calls that return boolean answer true and
        // calls that return int answer 0, which the write path accepts as success.
        INfcTag tagService = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class<?>[]{INfcTag.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("ndefWrite")) {
                        written = (NdefMessage) args[1];
                    }
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? Boolean.TRUE : type == int.class ? Integer.valueOf(0) : null;
                });
        Bundle ndef = new Bundle();
        // These are the extras Ndef reads to build its technology object: 1024 bytes maximum,
        // read-write, type 2.
        ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 1024);
        ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
        ndef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
        // Service handle 1 and the proxy make every tag call land in the handler above.
        Tag tag = new Tag(TAG_ID, new int[]{TagTechnology.NDEF}, new Bundle[]{ndef}, 1, 0L, tagService);
        // Robolectric's connect() marks only the technology object connected, not the tag
        tag.setConnectedTechnology(TagTechnology.NDEF);

        service.startNfcWrite(NfcBean.build("hello", "ID-7"), new MaiaNfcWriteCallback() {
            @Override
            public void onSuccess() {
                result[0] = "written";
            }

            @Override
            public void onFail(int code, String msg) {
                result[0] = "fail " + code;
            }
        });
        discover(tag, null);
        assertEquals("written", result[0]);
        NdefRecord record = written.getRecords()[0];
        // The second argument to NfcBean.build becomes the record id and the first becomes the
        // payload, with nothing added before the text.
        assertArrayEquals("ID-7".getBytes(StandardCharsets.UTF_8), record.getId());
        assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), record.getPayload());
    }
}
