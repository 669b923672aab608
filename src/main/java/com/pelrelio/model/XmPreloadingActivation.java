package com.pelrelio.model;

import java.io.Serializable;

/** A 4G camera's preloaded SIM activation. */
public class XmPreloadingActivation implements Serializable {
}
