/*
 * Decrypts an encrypted connection string into a gateway account, password, URL, signature and
 * charset, then sends SMS by posting a URL-encoded form through a pooled HTTP client that is built
 * lazily. Subclasses supply the form field names, the recipient formatting, the final parameter
 * set, extra validation and the mapping of the gateway reply to a result code. The first real send
 * runs a double-checked initialization guarded by sync and the volatile isInit flag. Refreshing
 * the connection info clears isInit, so the next send validates the fields again and builds a new
 * client. Test mode makes every send return 0 without any network call.
 */
package com.xc.opal.sms.client;

import com.xc.opal.base.utils.AESUtils;
import com.xc.opal.base.utils.Base64Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public abstract class AbstractSmsSendClient implements ISmsSendClientManger,ISmsSendClient {
    
	private static final Log logger = LogFactory.getLog(AbstractSmsSendClient.class);
	private static final String keySeed="<AES_KEY_SEED>";
	
	private String smsName = null;
	private String smsPwd = null;
	private String smsUrl = null;
	private String smsSign = null;
	
	private String charset = "UTF-8";
	private boolean isTest = false;

	/**
	 * Volatile so a thread that reads true on the unlocked fast path also sees the client, pool
	 * and request config written before it in _init.
	 */
	private volatile boolean isInit = false;
	private byte[]  sync = new byte[0];
	private PoolingHttpClientConnectionManager cm = null;  
    private CloseableHttpClient client = null;
    private RequestConfig requestConfig = null;
    
	public AbstractSmsSendClient(String smsClientInfo)
	{
		decodeSmsClientInfo(smsClientInfo);
	}
	
	@Override
	public void setSmsClientTest(boolean isTest)
	{
		this.isTest = isTest;
	}
	
	@Override
	public void refreshSmsClientInitInfo(String smsClientInitInfo)
	{
		isInit = false;
		decodeSmsClientInfo(smsClientInitInfo);
	}
	
	/**
	 * A decoded text that does not split into exactly five parts leaves the previous values
	 * untouched. Java's split drops trailing empty strings, so "n,p,u,s," yields four parts and is
	 * ignored.
	 */
	private final void decodeSmsClientInfo(String smsClientInfo)
	{	
		try {
			if(StringUtils.isNotBlank(smsClientInfo))
			{
				String decrypted = AESUtils.decryptToString(smsClientInfo, keySeed);
				String decoded = Base64Utils.decode(decrypted, "UTF-8");
				String[] parts = decoded.split(",");
				if(parts!=null && parts.length == 5)
				{
					smsName = parts[0];
					smsPwd = parts[1];
					smsUrl = parts[2];
					smsSign = parts[3];
					charset = parts[4];
				}
			}
		} catch (Exception e) {
			// Any failure clears all five fields. getCharset then falls back to UTF-8, and the
			// blank account fields make checkInitParam fail on the next initialization.
			smsName = null;
			smsPwd = null;
			smsUrl = null;
			smsSign = null;
			charset = null;
			logger.error("****初始化短信客户端信息异常！", e);
		}
	}
	
	/**
	 * Returns false with isInit still false when validation or client construction throws, so
	 * every later send retries initialization.
	 */
	private boolean _init()
	{
		if(isInit)
		{
			return true;
		}
		
		try {
			synchronized (sync) {
				if(isInit)
					return true;
				
				long startTime = System.currentTimeMillis();
				
				//1、进行初始化参数检查
				checkInitParam();
				
		        //2、初始化httpClient
		        // 设置请求和传输超时时间  
		        requestConfig = RequestConfig.custom().setSocketTimeout(5000).setConnectTimeout(5000).setConnectionRequestTimeout(10000).build();  
		        // Requests time out after 5 s for connect and socket and after 10 s waiting for a
		        // pooled connection. Both limits are 20, so a single gateway route can use the
		        // whole pool.
		        cm = new PoolingHttpClientConnectionManager();  
		        cm.setMaxTotal(20);  
		        cm.setDefaultMaxPerRoute(20);  
		        client = HttpClients.custom().setConnectionManager(cm).build();
				// Set only after all three objects exist, so fast-path callers never see a
				// half-built client.
				isInit = true;
				
				long endTime = System.currentTimeMillis();
				logger.info(new StringBuilder("初始化短信发送客户端完成，用时【").append(endTime-startTime).append("】毫秒！").toString());				
			}
			return true;
		} catch (Exception e) {
			isInit = false;
			logger.error("初始化HttpClient异常！", e);
			return false;
		}
	}
	
	@Override
	public int sentSms(String recipient, String smsText)
	{
		return sentSms(recipient,smsText,-1L);
	}
	
	/**
	 * Returns 0 in test mode; -1 when init fails, the parameter map is null or empty, the status
	 * is not 200, or any exception occurs; otherwise whatever dealResponseResult returns.
	 */
	@Override
	public int sentSms(String recipient, String smsText,long planTime)
	{
		//1、判断是否测试环境，如果是测试环境则不进行短信调用，而是返回成功
		if(isTest)
		{
			return 0;
		}
		
		long startTime = System.currentTimeMillis();
		int resultInt = -1;
		//2、判断是否初始化过HttpClient
		if(!_init())
		{
			return resultInt;
		}
		
		//3、准备发送内容
		Map<String,String> paramMap = new HashMap<String, String>();
		// Keys come from the subclass aliases; in a HashMap, equal aliases make a later put
		// overwrite an earlier value.
		paramMap.put(getSmsNameAlias(), smsName);
		paramMap.put(getSmsPwdAlias(), smsPwd);
		paramMap.put(getSmsSignAlias(), smsSign);
		paramMap.put(getSmsRecipientAlias(), getMulRecipient(recipient));
		paramMap.put(getSmsTextAlias(), smsText);
		Map<String,String> sendParamsMap = getSendParams(paramMap,recipient,smsText,planTime);
		
		//4、如果参数获取失败，则直接退出短信发送过程！
		if(sendParamsMap==null || sendParamsMap.size()<=0)
		{
			return resultInt;
		}
		
		//5、发送短信执行
		try
		{
			HttpPost httpPost = getPostMethod(sendParamsMap,smsUrl);
        	HttpResponse response = client.execute(httpPost);  
        	int statusCode = response.getStatusLine().getStatusCode();
        	if(statusCode!=HttpStatus.SC_OK)
        	{
        		logger.error(new StringBuilder("****发送短信到接收人【").append(recipient).append("】到短信中心返回状态异常！statusCode=【").append(statusCode).append("】，StatusLine=").append(response.getStatusLine()).toString());
        		// Consuming the body returns the connection to the pool. Otherwise, after 20 such
        		// replies, later sends would wait 10 s for a connection and then fail.
        		EntityUtils.consume(response.getEntity()); // 释放连接
				return resultInt;
        	}
        	
        	HttpEntity entity = response.getEntity(); 
        	String responseInfo = EntityUtils.toString(entity, getCharset());
        	EntityUtils.consume(entity); // 释放连接
        	
        	resultInt = dealResponseResult(responseInfo);
        	
        	long endTime = System.currentTimeMillis();
        	logger.info(new StringBuilder("****发送短信到接收人【").append(recipient).append("】到短信中心完成！用时【").append(endTime-startTime).append("】毫秒！").toString());			
		
        	return resultInt;
		}
		catch (Exception e)
		{
			logger.error(new StringBuilder("****发送短信到接收人【").append(recipient).append("】内容【").append(smsText).append("】到短信中心异常!").toString(),e);
			return resultInt;
		}
		
	}
	
    /**
     * Field order follows HashMap iteration, so it is not fixed. Values are form-encoded with
     * getCharset.
     */
    private HttpPost getPostMethod(Map<String,String> map,String url) throws UnsupportedEncodingException 
    {  
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
        for (Entry<String, String> e : map.entrySet()) {  
            params.add(new BasicNameValuePair(e.getKey(), e.getValue()));  
        }  
        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, getCharset());
        HttpPost httpPost = new HttpPost(url);  
        httpPost.setConfig(requestConfig);  
        httpPost.setEntity(entity);
        return httpPost;
    }  

	/**
	 * Whether name and pwd are this client's gateway account, with which the gateway also pushes
	 * received SMS.
	 */
	public boolean isSmsAccount(String name, String pwd)
	{
		// A blank configured name never matches, so after a failed decode a null name and password
		// do not count as the account.
		return StringUtils.isNotBlank(smsName) && smsName.equals(name) && StringUtils.equals(smsPwd, pwd);
	}

	public void setCharset(String charset) {
		if(StringUtils.isNotBlank(charset))
		{
			this.charset = charset;
		}
	}

	public String getCharset() {
		return charset==null?"UTF-8":charset;
	}
	
	/**
	 * Its return value becomes sentSms's result, where the sending interface treats 0 as success.
	 */
	protected abstract int dealResponseResult(String responseInfo);
	
	/**
	 * Receives the prefilled map plus the raw recipient, text and planTime; returning null or an
	 * empty map aborts the send with -1.
	 */
	protected abstract Map<String,String> getSendParams(Map<String,String> paramMap,String recipient,String smsText,long planTime);
	
	protected abstract void checkInitParamInternal();
	
	protected abstract String getSmsNameAlias();
	
	protected abstract String getSmsSignAlias();
	
	protected abstract String getSmsRecipientAlias();
	
	protected abstract String getSmsTextAlias();
	
	protected abstract String getSmsPwdAlias();

	protected abstract String getMulRecipient(String recipient);
	
	/**
	 * Checks run in the order URL, name, password, signature. The first blank one throws, and
	 * _init turns that into false before the subclass check runs.
	 */
	private void checkInitParam()
	{
		if(StringUtils.isBlank(smsUrl))
		{
			throw new RuntimeException("短信发送地址smsUrl为空！");
		}
		if(StringUtils.isBlank(smsName))
		{
			throw new RuntimeException("短信发送账号smsName为空！");
		}
		if(StringUtils.isBlank(smsPwd))
		{
			throw new RuntimeException("短信发送密码smsPwd为空！");
		}
		if(StringUtils.isBlank(smsSign))
		{
			throw new RuntimeException("短信发送签名smsSign为空！");
		}
		
		checkInitParamInternal();
	}
}
