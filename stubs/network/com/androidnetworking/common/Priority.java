// Stand-in for the Fast Android Networking client: request priorities (all requests run alike here).
package com.androidnetworking.common;

public enum Priority { LOW, MEDIUM, HIGH, IMMEDIATE }
