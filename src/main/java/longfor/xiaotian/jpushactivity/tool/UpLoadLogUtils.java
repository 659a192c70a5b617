/*
 * Records per-request logs as JSON lines in the file at Constants.LOG_FILE and later posts them to
 * the log upload endpoint, through a single shared instance. writeRequest builds a LogBean from
 * device info and request timing and appends it with writeToLocal. uploadLogg reads the file back
 * into LogBeans, posts them, and deletes the file on success or when it grows past max_size. The
 * static deleting flag coordinates these steps: while an upload or deletion is pending, new lines
 * wait in the static logs list. The next write after the flag is cleared flushes those waiting
 * lines to the file first.
 */
package longfor.xiaotian.jpushactivity.tool;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.calsalia.app.maia.base.biz.service.HttpService;
import com.calsalia.app.maia.base.common.http.HttpOpt;
import com.calsalia.app.maia.base.common.http.HttpResponse;
import com.calsalia.app.maia.network.util.GsonUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import longfor.xiaotian.jpushactivity.beans.LogBean;
import longfor.xiaotian.jpushactivity.beans.LogBeans;
import longfor.xiaotian.jpushactivity.common.APIConstantUtil;
import longfor.xiaotian.jpushactivity.common.Constants;
import longfor.xiaotian.jpushactivity.common.Finals;
import longfor.xiaotian.jpushactivity.common.MaiaHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述
 * 上传日志信息
 */
public class UpLoadLogUtils {

    /**
     * While true, writeToLocal only queues lines in memory. getLogJson and deletLog set it, and
     * the deletion thread or a failed upload clears it.
     */
    private static volatile boolean deleting=false;//日志删除中

    /**
     * Shared queue of lines waiting while deleting is true. Only writeToLocal touches it, and the
     * synchronized method on the singleton keeps that access serialized.
     */
    private static List<String> logs = new ArrayList<>();// 缓存临时日志

    /**
     * Size limit in bytes: 1024 * 1024 * 5 = 5,242,880. uploadLogg deletes the file once it is
     * larger than this.
     */
    private static int max_size = 1024 * 1024 * 5;//5M
    public int uploadTimeIntrval = 1024 * 1024 * 5;

    /**
     * Private, so the only instance is the one Holder creates for get().
     */
    private UpLoadLogUtils() {
    }

    /**
     * 将日志写入文件
     */
    public synchronized void writeToLocal(String info) {
        if(deleting){
            // The queued line is written ahead of a later call's own line once deleting is false
            // again.
            logs.add(info);
            return;
        }
        File file = new File(Constants.LOG_FILE);
        FileOutputStream outputstream = null;
        BufferedWriter bufferWriter = null;;

            /*
                * 第一步：以追加形式创建输出流流向文件
            */
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            // The true argument opens the file for appending, so earlier lines stay in place.
            outputstream = new FileOutputStream(file, true);
            bufferWriter = new BufferedWriter(new OutputStreamWriter(outputstream));

            /*
             * 第二步：往文件中写入上次间隔时间没有的写入的数据
             */
            if (logs != null && logs.size() > 0) {
                for (String s : logs) {
                    bufferWriter.write(s);
                    bufferWriter.newLine();
                }
            }

            /*
             * 讲新获得的数据写入文件
             */
            bufferWriter.write(info);
            bufferWriter.newLine();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            //清空临时内容
            logs.clear();

            if (bufferWriter != null) {
                try {
                    bufferWriter.flush();
                    bufferWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputstream != null) {
                try {
                    outputstream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


    }

    /**
     * Returns an empty list when the file is absent. Otherwise it parses each line into a LogBean,
     * and any IOException leaves whatever was parsed so far.
     */
    public List<LogBean> readFromLocal() {
        File file = new File(Constants.LOG_FILE);
        StringBuffer buffer = null;
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        List<LogBean> logs = new ArrayList<LogBean>();
        try {
            buffer = new StringBuffer();
            if (!file.exists()) {
                return logs;
            }
            // 读取文件内容
            fileReader = new FileReader(file);
            bufferedReader = new BufferedReader(fileReader);

            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                buffer.append(line);

                // getLogBean returns null for a line that is not a JSON object, so such lines are
                // dropped here.
                LogBean logitem = getLogBean(line);
                if (logitem != null)
                    logs.add(logitem);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileReader != null) {
                    fileReader.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return logs;
    }


    /**
     * Parses one stored line. The JSONObject parse is what throws JSONException for non-JSON text,
     * and the method then returns null.
     */
    private LogBean getLogBean(String line) {
        LogBean logitem = null;
        Gson gson = new Gson();
        try {
            JSONObject json = new JSONObject(line);

            String repData = json.has("repData") ? json.optString("repData") : "";
            if (!TextUtils.isEmpty(repData))
                line.replace(repData, "");
            String reqParam = json.has("reqParam") ? json.optString("reqParam") : "";
            if (!TextUtils.isEmpty(reqParam))
                line.replace(reqParam, "");
            String logErrInfo = json.has("logErrInfo") ? json.optString("logErrInfo") : "";
            if (!TextUtils.isEmpty(logErrInfo))
                line.replace(logErrInfo, "");
            logitem = gson.fromJson(line, LogBean.class);
            // These three fields are taken from the JSONObject's optString values, or left as an
            // empty string when the key is absent.
            logitem.repData = repData;
            logitem.reqParam = reqParam;
            logitem.logErrInfo = logErrInfo;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return logitem;
    }

    /**
     * 获得所有本地日志并转化为json 字符串 用于上传上去
     */
    public String getLogJson() {
        // Set before the file is read, so lines logged during the upload are queued in memory
        // instead of being appended to the file being sent. deletLog's thread or the upload
        // failure callback clears it.
        deleting = true;
        List<LogBean> logs = readFromLocal();
        Gson gson = new Gson();
        LogBeans bean = new LogBeans();
        bean.logs = logs;
        bean.ip = Tools.getIPAddress();
        return gson.toJson(bean);
    }

    public void  deletLog(){

        deleting = true;

        // Deletion runs off the caller's thread. The flag is cleared only after the delete, so
        // lines queued meanwhile start a fresh file on the next write.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //日志路径判断
                File file = new File(Constants.LOG_FILE);
                if (file.exists()) {
                    file.delete();
                }
                deleting = false;
            }
        }).start();
    }
    /**
     * 写入接口日志
     *
     * @param isError
     * @param reqParam
     * @param context
     */
    public void writeRequest(long startime,long enTime,long cost,String url,boolean isError, Context context,String reqParam) {
        try {
            LogBean logItem = getLogBean(context);
            // The item is built first but dropped for implausible durations. For example, a cost
            // of 25000 or -5 returns with nothing written.
            if(cost>20000 || cost <0)return;

            logItem.httpStartTime = startime;
            logItem.httpEndTime = enTime;
            logItem.httpDuration = cost;

            if (isError) {
                logItem.logLevel = "1";
                // For errors the url argument is stored as the error text.
                logItem.logErrInfo = url;
            } else {
                logItem.logLevel = "0";
            }

            // Only the index page keeps its own URL. Any other url is logged under the config-info
            // URL, with url in repData and reqParam alongside it.
            if(!TextUtils.isEmpty(url)&&url.equals(APIConstantUtil.getIndexPage())){
                logItem.reqUrl = APIConstantUtil.getIndexPage();
            }else {
                logItem.reqUrl = APIConstantUtil.getConfigInfoUrl();

                logItem.repData = url;
                logItem.reqParam =  reqParam;

            }

            // The uuid field reuses reqParam as passed in.
            logItem.logUuid = reqParam;

            Gson gson = new Gson();
            writeToLocal(gson.toJson(logItem));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills only the device and network fields. The caller adds the timing and request details.
     */
    private LogBean getLogBean(Context context) {
        LogBean item = new LogBean();

        item.appUuid = SystemUtil.getIMEI(context);
        item.appVersion = CommonUtil.getLoaclAppVersion(context);
        item.netWork = CommonUtil.getNetworkState(context);
        item.realIp = CommonUtil.getIPAddress(context);
        item.phoneType = SystemUtil.getSystemModel();
        item.phoneVersion = SystemUtil.getSystemVersion();

        return item;
    }


    /**
     * With an empty file nothing is posted and deleting is left unchanged.
     */
    private void startUpload() {
        List<LogBean> logs = readFromLocal();

        if (logs.size() > 0) {
            //上传日志
            String json = getLogJson();

            HttpService httpservice = MaiaHelper.getHttpService();
            Map<String, Object> heads = new HashMap<>();
            heads.put("Content-Type", "application/json");
            heads.put("Accept", "application/json");
            // The JSON is turned back into a Map because the post takes the body as a map.
            Map body = GsonUtils.fromJson(json, Map.class);

            HttpOpt opt = HttpOpt.createUnbind(false);
            httpservice.post(APIConstantUtil.getLogUploadUrl(), heads, body, new HttpResponse<Map>() {
                @Override
                public void onSucceed(Map response) {
                    super.onSucceed(response);
                    // 上传日志成功时 删除所有上传过的日志
                    deletLog();

                }

                @Override
                public void onFailed(Exception ex) {
                    super.onFailed(ex);
                    // Clears the flag so writes go back to the file. The unsent lines stay there
                    // for the next upload.
                    deleting = false;
                }
            }, opt);
        }
    }

    /**
     * 上传日志，本地日志超过最大大小时删除
     */
    public void uploadLogg() {
        // Runs the upload and the size check on a new thread, and any exception from either is
        // only printed.
        new Thread() {
            @Override
            public void run() {
                try {
                    // Uploads when no rule is loaded or when the rule's log-upload value equals
                    // "10A". Otherwise it goes straight to the size check.
                    if (Finals.RULE_BEAN == null || "10A".equals(Finals.RULE_BEAN.getIsLogUpload())) {
                        //上传
                        startUpload();
                    }
                    //日志超过最大大小时本地删除
                    if (MyDataCleanManager.getFolderSize(new File(Constants.LOG_FILE)) > max_size) {
                        //删除日志
                        deletLog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 懒加载一个单例
     */
    private static class Holder {
        /**
         * Created on the first call to get(), since the holder class is only initialized then. JVM
         * class initialization makes that creation happen once.
         */
        private static final UpLoadLogUtils mInstance = new UpLoadLogUtils();
    }

    public static UpLoadLogUtils get() {
        return Holder.mInstance;
    }
}
