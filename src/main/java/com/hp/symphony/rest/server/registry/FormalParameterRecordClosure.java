package com.hp.symphony.rest.server.registry;

/*
 * Empty helper type belonging to FormalParameterRecord's nested convertors.
 */
class FormalParameterRecordClosure {}
