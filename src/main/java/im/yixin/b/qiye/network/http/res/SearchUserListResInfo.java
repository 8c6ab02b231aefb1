/*
 * Holds a list of SearchResult rows, each made of seven string fields and one int field, all named
 * by single letters. SearchResult implements Comparable using only g, so sorting the list brings
 * rows with equal g together. The other fields play no part in the order, and rows that share g
 * keep no defined order between them.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;
import java.util.List;

public class SearchUserListResInfo implements Serializable {

    private List<SearchResult> list;

    public List<SearchResult> getList() {
        return list;
    }

    public void setList(List<SearchResult> list) {
        this.list = list;
    }

    public static class SearchResult implements Serializable, Comparable<SearchResult> {
        private String c;
        private String d;
        private String u;
        private int s;
        private String n;
        private String e;
        private String i;
        private String g;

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

        public String getI() {
            return i;
        }

        public void setI(String i) {
            this.i = i;
        }

        public String getG() {
            return g;
        }

        public void setG(String g) {
            this.g = g;
        }

        /**
         * Orders by guid, so the rows of one person are adjacent.
         */
        @Override
        public int compareTo(SearchResult other) {
            // A null g on either side is treated as the empty string. Rows without g therefore
            // sort before every row that has a non-empty one and never cause a
            // NullPointerException here.
            String a = g == null ? "" : g;
            String b = other.g == null ? "" : other.g;
            // String.compareTo orders by UTF-16 code units, so the order is case-sensitive: "B"
            // sorts before "a", and a null g ties with an empty one.
            return a.compareTo(b);
        }
    }
}
