/*
 * Converts the Atom JAXB elements for text, link, category and generator into meta model beans and
 * back, copying one field at a time. Code that works with beans can then stay independent of the
 * Atom classes used for serialization. Every conversion returns null for null input. Converting a
 * generator element to a bean also returns null when the element has no value. The pairs are
 * independent static functions with no shared state.
 */
package com.hp.symphony.rest.representation.atom.synd;

import org.hp.symphony.rest.model.atom.AtomCategory;
import org.hp.symphony.rest.model.atom.AtomGenerator;
import org.hp.symphony.rest.model.atom.AtomLink;
import org.hp.symphony.rest.model.atom.AtomText;
import org.hp.symphony.rest.resource.meta.model.CategoryBean;
import org.hp.symphony.rest.resource.meta.model.GeneratorBean;
import org.hp.symphony.rest.resource.meta.model.LinkBean;
import org.hp.symphony.rest.resource.meta.model.TextBean;

/**
 * Conversions between the Atom JAXB model and the meta model beans; each returns null for null.
 */
public final class AtomRepresentationUtils {

    /**
     * Private so the class, which has only static members, cannot be instantiated.
     */
    private AtomRepresentationUtils() {
    }

    public static TextBean atomTextToTextBean(AtomText atomText) {
        if (atomText == null) {
            return null;
        }
        TextBean textBean = new TextBean();
        // An Atom text without a type attribute becomes a bean of type "text". Reading an untyped
        // element and writing it back therefore gives an explicit "text" type. The reverse
        // direction copies the bean's type unchanged, including null.
        textBean.setType(atomText.getType() != null ? atomText.getType() : "text");
        textBean.setText(atomText.getValue());
        textBean.setLang(atomText.getLang());
        return textBean;
    }

    public static AtomText textBeanToAtomText(TextBean textBean) {
        if (textBean == null) {
            return null;
        }
        AtomText atomText = new AtomText();
        atomText.setValue(textBean.getText());
        atomText.setType(textBean.getType());
        atomText.setLang(textBean.getLang());
        return atomText;
    }

    public static LinkBean atomLinkToLinkBean(AtomLink atomLink) {
        if (atomLink == null) {
            return null;
        }
        // The arguments are positional and most of them are strings, so a reordered argument still
        // compiles. The order must follow the LinkBean constructor: rel, type, href, hreflang,
        // title, length.
        return new LinkBean(atomLink.getRel(), atomLink.getType(), atomLink.getHref(), atomLink.getHreflang(),
                atomLink.getTitle(), atomLink.getLength());
    }

    public static AtomLink linkBeanToAtomLink(LinkBean linkBean) {
        if (linkBean == null) {
            return null;
        }
        AtomLink atomLink = new AtomLink();
        atomLink.setHref(linkBean.getHref());
        atomLink.setRel(linkBean.getRel());
        atomLink.setType(linkBean.getType());
        atomLink.setHreflang(linkBean.getHreflang());
        atomLink.setTitle(linkBean.getTitle());
        atomLink.setLength(linkBean.getLength());
        return atomLink;
    }

    public static CategoryBean atomCategoryToCategoryBean(AtomCategory atomCategory) {
        if (atomCategory == null) {
            return null;
        }
        // Positional like the link conversion: scheme, term, label, in the order of the
        // CategoryBean constructor.
        return new CategoryBean(atomCategory.getScheme(), atomCategory.getTerm(), atomCategory.getLabel());
    }

    public static AtomCategory categoryBeanToAtomCategory(CategoryBean categoryBean) {
        if (categoryBean == null) {
            return null;
        }
        AtomCategory atomCategory = new AtomCategory();
        atomCategory.setTerm(categoryBean.getTerm());
        atomCategory.setScheme(categoryBean.getScheme());
        atomCategory.setLabel(categoryBean.getLabel());
        return atomCategory;
    }

    public static GeneratorBean atomGeneratorToGeneratorBean(AtomGenerator atomGenerator) {
        // A generator element without text gives no bean at all, even if its uri or version is
        // set.
        if (atomGenerator == null || atomGenerator.getValue() == null) {
            return null;
        }
        return new GeneratorBean(atomGenerator.getValue(), atomGenerator.getUri(), atomGenerator.getVersion());
    }

    public static AtomGenerator generatorBeanToAtomGenerator(GeneratorBean generatorBean) {
        if (generatorBean == null) {
            return null;
        }
        AtomGenerator atomGenerator = new AtomGenerator();
        atomGenerator.setValue(generatorBean.getValue());
        atomGenerator.setUri(generatorBean.getUri());
        atomGenerator.setVersion(generatorBean.getVersion());
        return atomGenerator;
    }
}
