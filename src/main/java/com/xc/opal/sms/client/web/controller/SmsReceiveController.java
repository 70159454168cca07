/*
 * Receives incoming SMS that the provider pushes over POST, and accepts them only when the name
 * and password match the configured send client's account. The args payload is split into
 * four-field records, and each record is handed to the receive handler bean through a
 * SmsReceiveHanderWorker submitted to TaskExecutorHelper. The handler bean is looked up from the
 * application context lazily and only once. The result, which may be null, is kept in shared
 * fields guarded by a lock and a volatile flag.
 */
package com.xc.opal.sms.client.web.controller;

import com.xc.opal.base.common.ApplicationHelper;
import com.xc.opal.base.utils.thread.TaskExecutorHelper;
import com.xc.opal.base.web.BaseController;
import com.xc.opal.sms.client.AbstractSmsSendClient;
import com.xc.opal.sms.client.ISmsReceiveHander;
import com.xc.opal.sms.client.ISmsSendClient;
import com.xc.opal.sms.client.SmsClientHelper;
import com.xc.opal.sms.client.SmsReceiveHanderWorker;
import com.xc.opal.sms.client.SmsReceiveModule;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.server.ResponseStatusException;

/**
 * <p>
 * Description:短信客户端处理业务类
 * </p>
 */
@Controller
@RequestMapping("/base/smsclient")
public class SmsReceiveController extends BaseController {
	private static Logger logger = LoggerFactory
			.getLogger(SmsReceiveController.class);

	//短信发送接口数据，记录的分隔符（新的一行）
	private static final String splitRow = "#@@#";

	//短信发送接口数据，单个记录内字段的分隔符
	private static final String splitData = "#@#";

	/**
	 * Set only after the lookup attempt finishes, so once it is true the handler field holds the
	 * final result, whether that is a bean or null.
	 */
	private volatile boolean hasInitHander = false;

	private ISmsReceiveHander iSmsReceiveHander = null;

	/**
	 * A zero-length array used only as the monitor for the one-time handler lookup.
	 */
	private byte[] lock = new byte[0];

	@RequestMapping(value = "/receiveSms", method = RequestMethod.POST)
	@ResponseStatus(HttpStatus.OK)
	public void receiveSms(@RequestParam String name,
			@RequestParam String pwd, @RequestParam String args) {
		// The password is masked in the log, while the name and the raw args are logged as
		// received.
		logger.info("*****接受短信name=" + name + ",pwd=******" + ",args=" + args);
		//只接受短信服务商以短信发送账号推送的短信
		ISmsSendClient sendClient = SmsClientHelper.instance().getSmsClientProvider();
		// A provider that is not an AbstractSmsSendClient is rejected too, since only that type
		// can check the account. The 403 is thrown before the try block, so it is not swallowed by
		// the catch below.
		if (!(sendClient instanceof AbstractSmsSendClient)
				|| !((AbstractSmsSendClient) sendClient).isSmsAccount(name, pwd)) {
			logger.warn("***接受短信账号或密码错误！name=" + name);
			throw new ResponseStatusException(HttpStatus.FORBIDDEN);
		}
		//获取短信业务处理类（如果有的话）
		//分解参数
		ISmsReceiveHander receiveHander = getISmsReceiveHander();
		if (receiveHander == null) {
			logger.warn("***接受到短信服务商短信，但没有短信业务处理Hander！");
			// Without a handler the request still returns 200 and the payload is never parsed.
			return;
		}

		List<SmsReceiveModule> receiveSmss = new ArrayList<SmsReceiveModule>();
		SmsReceiveModule receiveSmsModule;
		try {
			if (StringUtils.isNotBlank(args)) {
				// Records are separated by #@@# and fields by #@#, and both are split as regular
				// expressions that match these literals as plain text. For example
				// "a#@#b#@#c#@#d#@@#x#@#y" gives one module (a,b,c,d) and skips the two-field
				// record.
				String[] sendDataArray = args.split(splitRow);
				if (sendDataArray != null && sendDataArray.length > 0) {
					String[] dataArray = null;
					for (String sendData : sendDataArray) {
						if (StringUtils.isNotBlank(sendData)) {
							dataArray = sendData.split(splitData);
							// Exactly four fields are required. String.split drops trailing empty
							// strings, so a record ending in an empty field, such as
							// "a#@#b#@#c#@#", yields three parts and is skipped.
							if (dataArray == null || dataArray.length != 4) {
								logger.warn("***接受短信格式异常！【" + sendData + "】");
								continue;
							}
							receiveSmsModule = new SmsReceiveModule(dataArray[0],
									dataArray[1], dataArray[2], dataArray[3]);
							receiveSmss.add(receiveSmsModule);
						}
					}
				}
			}

			if (receiveSmss.size() > 0) {
				SmsReceiveHanderWorker handerWorker;
				for (SmsReceiveModule receiveModule : receiveSmss) {
					handerWorker = new SmsReceiveHanderWorker(receiveHander,
							receiveModule);
					// Each record gets its own worker, so every parsed message is submitted
					// separately.
					TaskExecutorHelper.execute(handerWorker);
				}
			}

		} catch (Exception e) {
			// Parse or submit failures are only logged, and the caller still receives 200 even if
			// only some records were submitted.
			logger.error("*****处理接受短信异常！", e);
		}
	}

	/**
	 * 获取短信处理的Hander
	 * @return
	 */
	private ISmsReceiveHander getISmsReceiveHander() {
		if (!hasInitHander) {
			synchronized (lock) {
				if (!hasInitHander) {
					try {
						// If no bean of this type exists or the lookup throws, null is stored and
						// hasInitHander still becomes true, so later requests never retry the
						// lookup.
						iSmsReceiveHander = ApplicationHelper
								.getApplicationContext().getBean(ISmsReceiveHander.class);
					} catch (Exception ex) {
						iSmsReceiveHander = null;
					}
					hasInitHander = true;
				} else {
					// Another thread finished the lookup while this one was waiting for the lock.
					return iSmsReceiveHander;
				}
			}
		}

		return iSmsReceiveHander;

	}
}
