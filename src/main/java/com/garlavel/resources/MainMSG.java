/*
 * Kinds of message for extraction start, size, progress, errors, finish and splash timeouts.
 */
package com.garlavel.resources;

enum MainMSG
{
	EXTRACT_START,
	EXTRACT_TOTAL_SIZE,
	EXTRACT_PROGRESS,
	EXTRACT_ERROR,
	EXTRACT_MD5_ERROR,
	EXTRACT_FINISH,
	SPLASH_TIMEOUT_WITH_EXTRACT,
	SPLASH_TIMEOUT_WITHOUT_EXTRACT;

    MainMSG()
    {
    }
}
