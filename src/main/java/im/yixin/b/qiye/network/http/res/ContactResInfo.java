/*
 * Serializable bean of one contact record with seventeen short-named fields. Every field is
 * private and reached only through its own getter and setter, with no logic between them.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;

/**
 * 通讯录中的一条任职：c 联系人id，d 部门id，u 用户id，s 状态，n 姓名，e 邮箱，p 置顶，pt 置顶时间，i 头像，b 绑定手机，a 国家码，g guid，v 手机是否可见，m 电话，pos 职位，o 排序，sex 性别
 */
public class ContactResInfo implements Serializable {

    /**
     * c, d and u are Strings rather than numeric types, so they stay null until set instead of
     * reading as 0.
     */
    private String c;
    private String d;
    private String u;
    /**
     * s, p, v, o and sex are primitive ints and pt is a primitive long, so each reads as 0 when
     * unset and can never be null.
     */
    private int s;
    private String n;
    private String e;
    private int p;
    private long pt;
    private String i;
    /**
     * b, m and a are separate String fields; nothing here joins a with b or m or checks that they
     * are set together.
     */
    private String b;
    private String a;
    private String g;
    /**
     * v is an int stored as given; nothing here limits it to particular values.
     */
    private int v;
    private String m;
    private String pos;
    private int o;
    private int sex;

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public String getD() {
        return d;
    }

    public void setD(String d) {
        this.d = d;
    }

    public String getU() {
        return u;
    }

    public void setU(String u) {
        this.u = u;
    }

    public int getS() {
        return s;
    }

    public void setS(int s) {
        this.s = s;
    }

    public String getN() {
        return n;
    }

    public void setN(String n) {
        this.n = n;
    }

    public String getE() {
        return e;
    }

    public void setE(String e) {
        this.e = e;
    }

    public int getP() {
        return p;
    }

    public void setP(int p) {
        this.p = p;
    }

    public long getPt() {
        return pt;
    }

    public void setPt(long pt) {
        this.pt = pt;
    }

    public String getI() {
        return i;
    }

    public void setI(String i) {
        this.i = i;
    }

    public String getB() {
        return b;
    }

    public void setB(String b) {
        this.b = b;
    }

    public String getA() {
        return a;
    }

    public void setA(String a) {
        this.a = a;
    }

    public String getG() {
        return g;
    }

    public void setG(String g) {
        this.g = g;
    }

    public int getV() {
        return v;
    }

    public void setV(int v) {
        this.v = v;
    }

    public String getM() {
        return m;
    }

    public void setM(String m) {
        this.m = m;
    }

    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    public int getO() {
        return o;
    }

    public void setO(int o) {
        this.o = o;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }
}
