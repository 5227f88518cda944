package cn.solvonix.xyh;

/**
 * 上传结果的回调接口
 * 
 * 
 */
public interface EvalCallBack {

	/**
	 * 成功回调
	 * 
	 * @param result
	 */
	void success(String result);

	/**
	 * 错误回调
	 * 
	 * @param e
	 */
	void error(Exception e);

	/**
	 * 上传进度
	 */
	void onProgress(int index, long uploadBytes);

}
