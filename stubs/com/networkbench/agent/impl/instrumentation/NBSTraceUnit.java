// Stand-in for the NetworkBench APM agent (not served for this host): the type of the injected _nbs_trace field; holds nothing.
package com.networkbench.agent.impl.instrumentation;

public class NBSTraceUnit {
}
