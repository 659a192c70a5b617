/*
 * Gathers the low-level NFC steps used by the manager: an adapter availability check, taking the
 * first NDEF record from a tag intent, decoding its payload and ID as UTF-8, building a matching
 * record from a bean and writing it to a tag, and turning a tag's hardware ID into a hex card
 * number. The integer constants are the shared result codes passed to the manager's callbacks.
 * Records carry the raw UTF-8 of Info as payload and of Identifier as record ID, and the parse
 * methods read them back the same way.
 */
package com.calsalia.app.maia.nfc.utils;

import android.content.Context;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Parcelable;
import android.text.TextUtils;

import com.calsalia.app.maia.base.entity.NfcBean;

import java.nio.charset.Charset;
import java.util.Arrays;

public class NfcUtils {


    //写入NFC
    public final static int SUCCESS = 1;
    public final static int FAIL = 2;
    public final static int NO_SUPPORT = 3;
    public final static int NO_OPEN = 4;
    public final static int INFO_EMPTY = 5;
    public static final int PERMISSION_DENIED = 6;

    public static boolean isCloseNFCRead;

    private NfcUtils() {
    }

    public static NfcUtils get() {
        return Holder.mInstance;
    }

    private static class Holder {
        private static final NfcUtils mInstance = new NfcUtils();
    }

    /**
     * 监测手机NFC使用情况
     *
     * @param context
     * @return
     */
    public int ifNFCUse(Context context) {
        NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(context);
        if (mNfcAdapter == null) {
            return NO_SUPPORT;
        } else if (mNfcAdapter != null && !mNfcAdapter.isEnabled()) {
            //设备支持Nfc,但是尚未启用
            return NO_OPEN;
        }
        // -1 lies outside the result codes and means the adapter exists and is enabled;
        // checkNFCStatus skips reporting for it.
        return -1;
    }

    /**
     * 开始写NFC
     *
     * @param intent
     * @param bean
     */
    public int writeNFC(Intent intent, NfcBean bean) {
        //写入String
        Tag tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        // The message holds exactly one record, so readNdefRecord, which takes the first record of
        // the first message, gets this record back.
        NdefMessage msg = new NdefMessage(new NdefRecord[]{createTextRecord(bean)
        });
        // writeTag turns every exception into false, so a missing tag or a tag that cannot take
        // NDEF yields FAIL rather than throwing.
        return writeTag(msg, tagFromIntent) ? SUCCESS : FAIL;
    }

    /**
     * 读取NFC Tag
     *
     * @param intent
     * @return
     */
    public String readNfcTag(Intent intent) {
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
            Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            NdefMessage[] msgs = null;
            if (rawMsgs != null) {
                msgs = new NdefMessage[rawMsgs.length];
                for (int i = 0; i < rawMsgs.length; i++) {
                    msgs[i] = (NdefMessage) rawMsgs[i];
                    int length = msgs[i].toByteArray().length;
                }
            }
            if (msgs != null) {
                try {
                    // Empty message or record arrays throw here and give ""; a record that is not
                    // well-known text gives null from parseTextRecord.
                    return parseTextRecord(msgs[0].getRecords()[0]);
                } catch (Exception e) {
                    return "";
                }
            }
        }
        return "";
    }

    /**
     * 读取NFC
     */
    public NdefRecord readNdefRecord(Intent intent) {
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
            Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);

            NdefMessage[] msgs = null;
            if (rawMsgs != null) {
                msgs = new NdefMessage[rawMsgs.length];
                for (int i = 0; i < rawMsgs.length; i++) {
                    msgs[i] = (NdefMessage) rawMsgs[i];
                    int length = msgs[i].toByteArray().length;
                }
            }
            if (msgs != null) {
                try {
                    // Only the first record of the first message is used; an empty array throws
                    // and becomes null below.
                    return msgs[0].getRecords()[0];
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }

    //读取Nfc ID
    public String readNfcCardNo(Intent intent) {
        Tag tagFromIntent = intent == null ? null : intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        // An intent without a tag has no card number.
        return tagFromIntent == null ? null : parseCardNoFromTag(tagFromIntent);
    }

    public String parseTextRecord(NdefRecord ndefRecord) {
        /*
         * 判断数据是否为NDEF格式
         */
        //判断TNF
        if (ndefRecord.getTnf() != NdefRecord.TNF_WELL_KNOWN) {
            // Anything other than a well-known text record returns null, which the manager treats
            // as unreadable.
            return null;
        }
        //判断可变的长度的类型
        if (!Arrays.equals(ndefRecord.getType(), NdefRecord.RTD_TEXT)) {
            return null;
        }

        try {
            /*
             * 获得字节数组，然后进行分析
             */
            byte[] payload = ndefRecord.getPayload();
            String textRecord = "";
            // The whole payload is decoded, with no status byte or language code skipped, matching
            // createTextRecord, which writes bare UTF-8; any exception becomes
            // IllegalArgumentException, which handlePendingIntent catches.
            textRecord += new String(payload, 0, payload.length, "UTF-8");
            return textRecord;
        } catch (Exception e) {
            throw new IllegalArgumentException();
        }
    }


    public String parseTextIdentifier(NdefRecord ndefRecord) {
        /*
         * 判断数据是否为NDEF格式
         */
        //判断TNF
        if (ndefRecord.getTnf() != NdefRecord.TNF_WELL_KNOWN) {
            return null;
        }
        //判断可变的长度的类型
        if (!Arrays.equals(ndefRecord.getType(), NdefRecord.RTD_TEXT)) {
            return null;
        }

        try {
            /*
             * 获得字节数组，然后进行分析
             */
            byte[] payload = ndefRecord.getId();
            String textRecord = "";
            textRecord += new String(payload, 0, payload.length, "UTF-8");
            return textRecord;
        } catch (Exception e) {
            throw new IllegalArgumentException();
        }
    }

    //格式化
    public NdefRecord createTextRecord(NfcBean bean) {
        // An empty Info or Identifier leaves a zero-length array, so the record may have an empty
        // payload or ID; for example, Info "AB" with no Identifier gives payload {0x41, 0x42} and
        // no ID.
        byte[] infoAndIdentifer = new byte[0];
        if (!TextUtils.isEmpty(bean.Info)) {
            final byte[] info = bean.Info.getBytes(Charset.forName("UTF-8"));
            infoAndIdentifer = new byte[info.length];
            System.arraycopy(info, 0, infoAndIdentifer, 0, info.length);//System.arraycopy(旧数组, 旧数组起始位置, 新数组, 新数组起始位置, copy长度);
        }

        byte[] newId = new byte[0];
        if (!TextUtils.isEmpty(bean.Identifier)){
            final byte[] Identifier = bean.Identifier.getBytes(Charset.forName("UTF-8"));
            newId = new byte[Identifier.length];
            System.arraycopy(Identifier, 0, newId, 0, Identifier.length);//System.arraycopy(旧数组, 旧数组起始位置, 新数组, 新数组起始位置, copy长度);
        }

        /**
         * 种类,ID,内容
         */
        NdefRecord recordNFC = new NdefRecord(NdefRecord.TNF_WELL_KNOWN,
                NdefRecord.RTD_TEXT, newId, infoAndIdentifer);

        return recordNFC;
    }

    /**
     * 写入NFC
     *
     * @param message
     * @param tag
     * @return
     */
    public boolean writeTag(NdefMessage message, Tag tag) {
        Ndef ndef = null;
        try {
            // Ndef.get returns null for a tag without NDEF support; the connect that follows then
            // throws and is reported as false like any other failure.
            ndef = Ndef.get(tag);
            // 创建连接
            ndef.connect();
            // 写入
            ndef.writeNdefMessage(message);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            // Closing is tried whether the write succeeded or not, and a close failure does not
            // change the result.
            if (ndef != null) {
                try {
                    ndef.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    //获得NFCID
    public static String parseCardNoFromTag(Tag tag) {
        byte[] myNFCID = tag.getId();
        return byteArrayToHexString(myNFCID);
    }

    /**
     * 二进制转16进制字符串
     *
     * @param bArray
     * @return
     */
    public static String byteArrayToHexString(byte[] bArray) {
        String[] mHexStr = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F"};
        StringBuilder sb = new StringBuilder();
        int bit;
        for (int i = 0; i < bArray.length; i++) {
            // Masking with 0xF0 drops the byte's sign extension before shifting; for 0xA5 (int
            // -91) this gives 10, then 0x0F gives 5, appending "A5". Each byte adds two uppercase
            // digits, high nibble first, and an empty array gives "".
            bit = (bArray[i] & 0x0F0) >> 4;
            sb.append(mHexStr[bit]);
            bit = bArray[i] & 0x0F;
            sb.append(mHexStr[bit]);
        }
        return sb.toString();
    }

}
