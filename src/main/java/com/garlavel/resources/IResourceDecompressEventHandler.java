/*
 * Callbacks for resource decompression: awake, start, error, MD5 check failure, exception and
 * finish. Every body is empty, so subclasses override only the ones they need.
 */
package com.garlavel.resources;

/**
 * 解压回调接口<br/>
 * 继承该类，重新实现具体回调函数即可
 */
public class IResourceDecompressEventHandler
{
	public void RD_OnAwake()
	{
	}

	public void RD_OnStart()
	{
	}

	public void RD_OnError(int errorState, String errorMessage)
	{
	}

	public void RD_OnMD5CheckError(String step, RD_FileIntegrityChecker.MD5CheckResultInfo retInfo)
	{
	}

	public void RD_OnException(String title, Throwable exception)
	{
	}

	public void RD_OnFinish(boolean isSoExist)
	{
	}

}
