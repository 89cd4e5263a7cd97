// Stand-in for com.google.firebase:firebase-perf's Clock (not served by any Maven registry). Its
// only caller, the performance injection module, hands the instance on without calling it.
package com.google.firebase.perf.util;

public class Clock {
}
