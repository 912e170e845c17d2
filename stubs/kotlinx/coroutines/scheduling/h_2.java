// Stand-in for a kotlinx.coroutines scheduling class (obfuscated name h_2) that only a dead
// ActionRunner branch (mode 12) names; no served jar holds it under this name.
package kotlinx.coroutines.scheduling;

public class h_2 {
}
