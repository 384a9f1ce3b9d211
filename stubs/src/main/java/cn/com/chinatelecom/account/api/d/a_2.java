// Stand-in for a CTCC number-login SDK base class (not the real SDK): no members are used.
package cn.com.chinatelecom.account.api.d;

public class a_2 {
}
