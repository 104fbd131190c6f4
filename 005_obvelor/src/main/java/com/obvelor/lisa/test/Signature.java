/*
 * Records a serializable fingerprint of a test case as named parameters: edition, test case
 * version, product version string and a hash built from node names. The public constructor fills
 * all four from the TestCase and Environment. writeXML encodes the parameter string into a "sig"
 * element, and readSignature parses it back through the private constructor. validate recomputes
 * the node hash from a test case and compares it to the stored one.
 */
package com.obvelor.lisa.test;

import com.obvelor.util.Parameter;
import com.obvelor.util.ParameterList;
import com.obvelor.util.StrUtil;
import com.obvelor.util.XMLUtils;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Iterator;

import org.w3c.dom.Element;

public class Signature implements Serializable {
    private static final String SIG_TAG = "sig";
    private static final String EDITION = "ed";
    private static final String TCVERSION = "tcv";
    private static final String LISAVERSION = "lisav";
    private static final String NODES = "nodes";
    private ParameterList params;

    public Signature(TestCase tc) {
        this.params = new ParameterList();
        this.params.addParameter(new Parameter("ed", String.valueOf(Environment.getEdition())));
        this.params.addParameter(new Parameter("tcv", String.valueOf(tc.getVersion())));
        this.params.addParameter(new Parameter("lisav", Environment.getVersionString()));
        this.params.addParameter(new Parameter("nodes", this.buildNodeString(tc)));
    }

    public void refresh(String[] nodeNames) {
        int hash = 0;

        for(int i = 0; i < nodeNames.length; ++i) {
            // int addition wraps on overflow and does not depend on order, so the same names in
            // any order give the same value.
            hash += nodeNames[i].hashCode();
        }

        // Updates in place when present, so the list never gains a second "nodes" entry.
        if (this.params.containsKey("nodes")) {
            this.params.getParameter("nodes").setValue(String.valueOf(hash));
        } else {
            this.params.addParameter(new Parameter("nodes", String.valueOf(hash)));
        }

    }

    // Sum of the hash codes of all node names in the test case.
    private String buildNodeString(TestCase tc) {
        // A null test case or one without nodes yields "0", the same as an empty sum; node map
        // keys are cast to String.
        if (tc != null && tc.getNodes().size() != 0) {
            int hash = 0;
            Iterator i = tc.getNodes().keySet().iterator();

            while(i.hasNext()) {
                String key = (String)i.next();
                hash += key.hashCode();
            }

            return String.valueOf(hash);
        } else {
            return "0";
        }
    }

    public boolean validate(TestCase tc) {
        String stored = this.params.getParameterValue("nodes");
        // A signature with no stored node hash is accepted for any test case.
        if (StrUtil.isEmpty(stored)) {
            return true;
        } else {
            String calc = this.buildNodeString(tc);
            return calc.equals(stored);
        }
    }

    private Signature(ParameterList params) {
        this.params = params;
    }

    public int getEdition() {
        // Integer.parseInt throws NumberFormatException when the stored value is not a decimal
        // integer; getTestcaseVersion behaves the same.
        int ed = Integer.parseInt(this.params.getParameterValue("ed"));
        return ed;
    }

    public int getTestcaseVersion() {
        int tcv = Integer.parseInt(this.params.getParameterValue("tcv"));
        return tcv;
    }

    public String getLisaVersion() {
        String lv = this.params.getParameterValue("lisav");
        return lv;
    }

    public void writeXML(PrintWriter ps) {
        String s = this.params.toArgumentString();
        s = StrUtil.encodeString(s);
        XMLUtils.streamTagAndChild(ps, "sig", s);
    }

    public static Signature readSignature(Element parent) {
        // Returns null when the parent has no sig text, so callers must handle a missing
        // signature.
        String sigtext = XMLUtils.findChildGetItsText(parent, "sig");
        if (StrUtil.isEmpty(sigtext)) {
            return null;
        } else {
            try {
                // If decoding fails, the exception is dropped and the raw text is parsed as the
                // parameter string.
                sigtext = StrUtil.decodeString(sigtext);
            } catch (Exception ex) {
            }

            ParameterList params = new ParameterList(sigtext);
            Signature sig = new Signature(params);
            return sig;
        }
    }

    public static void main(String[] args) {
    }
}
