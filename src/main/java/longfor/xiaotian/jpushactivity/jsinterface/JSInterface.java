/*
 * Declares the twelve bridge methods a web page can call: login and logout, calls, cache,
 * navigation, upgrade, version and two payment flows; HomeJSInterface implements each one.
 */
package longfor.xiaotian.jpushactivity.jsinterface;

public interface JSInterface {
  public void loginData(String data);//登陆

  public void phone(final String phone);//拔打电话

  public void clearCache();//清除缓存

  public void href(final String url);//app内跳转网页界面

  public void dbNumber(String number);//home底部导航栏的右上突出标签消息数量

  public void BeginUpgrade(String url);//home页的升级

  public void quitLogin();//退出登陆

  public void getCacheSize();//app个人页面获取缓存

  public void getVersion();//app个人页的版本号

  public void jsToPay(String path, String notify, String appUserName);//微信小程序支付

  public void DYPaySDK(String passInfo, String notify);//大洋乐车宝微信支付

  public void uploadLog(final String jsonObject);
}
