// Host stand-in: the add-on's descriptor, atlassian-plugin.xml from the classpath, read with the JDK's DOM parser.
package vivid.stubs;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class Descriptor {
    public static final String FILE = "atlassian-plugin.xml";

    private final Element root;

    private Descriptor(Element root) {
        this.root = root;
    }

    public static Descriptor read(ClassLoader classLoader) throws Exception {
        try (InputStream in = classLoader.getResourceAsStream(FILE)) {
            if (in == null) {
                throw new IllegalStateException(FILE + " is not on the classpath");
            }
            return new Descriptor(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement());
        }
    }

    /** The plugin key, e.g. vivid.trace. */
    public String key() {
        return root.getAttribute("key");
    }

    /** The modules of this type (element name), in descriptor order. */
    public List<Element> modules(String type) {
        return children(root, type);
    }

    /** The location of the i18n resource, e.g. vivid-trace-i18n. */
    public String i18nBaseName() {
        return modules("resource").stream().filter(r -> "i18n".equals(r.getAttribute("type")))
            .map(r -> r.getAttribute("location")).findFirst().orElse(null);
    }

    public static List<Element> children(Element parent, String name) {
        List<Element> result = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element e && e.getTagName().equals(name)) {
                result.add(e);
            }
        }
        return result;
    }

    /** The trimmed texts of the child elements of this name. */
    public static List<String> texts(Element parent, String name) {
        return children(parent, name).stream().map(e -> e.getTextContent().trim()).toList();
    }

    public static String text(Element parent, String name) {
        List<String> texts = texts(parent, name);
        return texts.isEmpty() ? null : texts.get(0);
    }

    /** The init-params of a servlet or filter module, or the params of a context provider. */
    public static Map<String, String> params(Element parent, String name) {
        Map<String, String> params = new LinkedHashMap<>();
        for (Element p : children(parent, name)) {
            String key = p.hasAttribute("name") ? p.getAttribute("name") : text(p, "param-name");
            params.put(key, p.hasAttribute("value") ? p.getAttribute("value") : text(p, "param-value"));
        }
        return params;
    }
}
