package com.valneria.apm.apm.auxiliary;

/** A module of the APM SDK that this version does not use (ApmManager only holds a field). */
public class AuxModule {
}
