/*
 * Exposes a product through getters only, so its values are set by reflection. The nested
 * BindInstruction and Instruction are Serializable too, because Java serialization needs every
 * object in the graph to be.
 */
package com.misaria.g08android.entity;

import java.io.Serializable;
import java.util.List;

/** A product and how a device of it is bound (jiankang/v1/product/...). */
public class ProductAddInfo implements Serializable {
    private String id;
    private String name;
    private String thumbnailUrl;
    /**
     * A primitive int, so a missing value reads as 0.
     */
    private int bind_status;
    private BindInstruction bind_instruction;
    /**
     * Serializing works only if the list object behind this field is itself serializable, as
     * ArrayList is; the getter returns the held list, not a copy.
     */
    private List<Instruction> usage_instruction;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public int getBind_status() {
        return bind_status;
    }

    public BindInstruction getBind_instruction() {
        return bind_instruction;
    }

    public List<Instruction> getUsage_instruction() {
        return usage_instruction;
    }

    /**
     * Gathers the texts for binding: a bind type, an image URL, the instruction text, the confirm
     * text, and a problem title with its text.
     */
    public static class BindInstruction implements Serializable {
        private String bind_type;
        private String bind_image_url;
        private String bind_text;
        private String confirm_text;
        private String problem_title;
        private String problem_text;

        public String getBind_type() {
            return bind_type;
        }

        public String getBind_image_url() {
            return bind_image_url;
        }

        public String getBind_text() {
            return bind_text;
        }

        public String getConfirm_text() {
            return confirm_text;
        }

        public String getProblem_title() {
            return problem_title;
        }

        public String getProblem_text() {
            return problem_text;
        }
    }

    /**
     * Pairs a title with its content text.
     */
    public static class Instruction implements Serializable {
        private String title;
        private String content;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }
}
