package com.valneria.apm.utils;

/** The same log as ApmLog, under the name that part of the SDK uses. */
public class Logger extends ApmLog {
}
