/*
 * Maps each Category to four parallel arrays of Android resource ids, one image, one sound, one
 * voice and one question clip per item, and bundles the entries at one position into an Insets
 * value. Callers get a concrete subclass from forCategory, read getItemCount, then call getItem
 * with positions from 0 to that count minus 1. Every array getter builds a fresh array on each
 * call, so the only state an instance holds is the Resources handle passed at construction. The
 * static isUniqueResource compares resource entry names by the text after their number and reports
 * whether any resource in a set shares that text with a given one.
 */
package com.calnedor.gameforkids;

import android.content.res.Resources;

import locale.Category;
import locale.Insets;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Subclasses supply the four id arrays, and the base class turns a position into one entry from
 * each. Position i in one array must refer to the same item as position i in the other three, and
 * all four must have the length of getImageIds, because getItemCount reads only that array while
 * getItem indexes all four with the same position.
 */
public abstract class CategoryResources {

    /**
     * Handle given at construction and returned by getResources, through which ColorCategory picks
     * its array lengths. No other code here reads this field; isUniqueResource uses its own
     * parameter instead.
     */
    private final Resources resources;
    /**
     * Compiled once and shared by all calls to isUniqueResource. Used with find, it captures the
     * non-digit run after the last underscore, digits, underscore group: the greedy .+ backtracks
     * only as far as needed, so for animal_01_pig group 1 is "pig", and for a_1_b_2_c it is "c".
     */
    private final static Pattern ENTRY_NAME_PATTERN = Pattern.compile(".+_\\d+_([^\\d]+)");

    /**
     * Only keeps the reference; the subclasses built by forCategory receive the handle passed to
     * forCategory.
     */
    public CategoryResources(final Resources resources) {

        this.resources = resources;
    }

    /**
     * Drawable ids in item order. Its length is the item count, so a subclass that adds an item
     * here must add an entry at the same index to the sound, voice and question arrays.
     */
    protected abstract int[] getImageIds();


    /**
     * Returns false if one of the given resources has the same entry name suffix
     * (the part after the number) as the given resource.
     */
    public static boolean isUniqueResource(int resourceId,
                                           final Resources resources,
                                           int... setOfResources) {
        // getResourceEntryName returns the name without package or type, such as music_14_trumpet
        // for R.drawable.music_14_trumpet. An id that names no resource makes it throw
        // Resources.NotFoundException, so a -1 from the sound or question arrays cannot be passed
        // here.
        final String name = resources.getResourceEntryName(resourceId);
        // find is used rather than matches, so the pattern need not cover the end of the name; for
        // music_11_guitar2 the trailing 2 is left outside the match.
        final Matcher m = ENTRY_NAME_PATTERN.matcher(name);
        // If the name holds no underscore, digits, underscore group followed by a non-digit, as in
        // a plain name like icon, find fails and the method returns true without looking at the
        // set at all.
        if (m.find()) {
            // The captured text is placed into a new pattern for each compared name, so it is
            // compiled again on every loop pass.
            final String rest = m.group(1);
            // Each id in the set is looked up by entry name and tested in turn. An empty set, or
            // no arguments after resources, skips the loop and yields true. The set is not
            // filtered, so if it contains resourceId itself, that entry matches its own suffix and
            // the result is false.
            for (final int resId : setOfResources) {

                // The text captured above is put into this pattern and must match the whole
                // entry name. A trailing run of digits is allowed, so "drums" matches both
                // music_01_drums and music_10_drums2. The capture itself never holds digits,
                // because [^\d]+ stops at the first digit. So music_10_drums2 yields "drums" and
                // counts as a duplicate of music_01_drums.
                if (resources.getResourceEntryName(resId).matches(".*_\\d+_" + rest + "\\d*$")) {
                    // Prints on the first match only; the return below ends the loop at once, so
                    // later ids in the set are never looked up.
                    System.out.println("ismatchi yes");
                    return false;
                }
            }
        }
        // Reached when no id in the set matches, or when the name of resourceId has no numbered
        // part. For example, resourceId music_14_trumpet against {music_02_guitar,
        // music_05_trumpet} gives "trumpet", the second name matches .*_\d+_trumpet\d*$, and the
        // result is false; against {music_02_guitar} alone the result is true.
        return true;
    }

    /**
     * Picks the subclass for a category. Each call builds a new instance, so two calls with the
     * same category give two separate objects.
     */
    public static CategoryResources forCategory(final Category category,
                                                final Resources resources) {
        // Switching on a null category throws NullPointerException before any case runs.
        switch (category) {
            // Each case returns directly, so no case falls through to the next.
            case ANIMALS:
                return new AnimalCategory(resources);
            case HOME:
                return new HomeCategory(resources);
            case MUSIC:
                return new MusicCategory(resources);
            // VECHILES maps to VehicleCategory; the constant is used as spelled in Category.
            case VECHILES:
                return new VehicleCategory(resources);
            case FRUITS:
                return new FruitCategory(resources);
            case COLOR:
                return new ColorCategory(resources);
            case CLOTHES:
                return new ClothesCategory(resources);
        }
        // Reached for any Category constant without a case above, which then gets the animal set
        // rather than an error.
        return new AnimalCategory(resources);
    }

    /**
     * Sound ids per position. In the shown subclasses, entries of -1 appear where a category gives
     * no R.raw id, and getItem passes them on unchanged.
     */
    protected abstract int[] getSoundIds();

    /**
     * Counts items by the image array alone; the count is valid for getItem only while the other
     * three arrays are at least this long. For ColorCategory each call re-reads
     * R.integer.isGerman, so the count follows that value.
     */
    public int getItemCount() {
        // Builds the whole image array only to read its length.
        return getImageIds().length;
    }

    /**
     * Voice ids per position, as long as the image array. None of the shown subclasses puts -1
     * here, unlike the sound and question arrays.
     */
    protected abstract int[] getVoiceIds();

    /**
     * Gives subclasses and outside callers the handle passed to the constructor; ColorCategory
     * reads R.integer.isGerman through it in every getter.
     */
    public Resources getResources() {
        return this.resources;
    }

    /**
     * Builds the whole voice array to read one entry. A position below 0 or not less than the
     * array length throws ArrayIndexOutOfBoundsException; the same holds for the three getters
     * below.
     */
    protected int getVoiceId(final int position) {
        return getVoiceIds()[position];
    }

    protected int getSoundId(final int position) {
        return getSoundIds()[position];
    }

    /**
     * Since getItemCount is this array's length, every position the count allows is in range here.
     */
    protected int getImageId(final int position) {
        return getImageIds()[position];
    }

    /**
     * Only ColorCategory returns -1 from this getter among the shown subclasses.
     */
    protected int getQuestionId(final int position) {
        return getQuestionIds()[position];
    }

    /**
     * Question clip ids, index-aligned with the image array.
     */
    protected abstract int[] getQuestionIds();

    /**
     * Reads the same position from all four arrays. Each getter builds a new array, so one call
     * allocates four arrays. A position outside 0 to getItemCount() minus 1 throws. Sound and
     * question ids may be -1 and are passed to Insets.of unchanged.
     */
    public Insets getItem(final int position) {
        // Arguments go in the order sound, voice, image, question. All four are plain ints, so
        // swapping two would still compile and would pair the wrong ids without any error.
        return Insets.of(getSoundId(position),
                getVoiceId(position),
                getImageId(position),
                getQuestionId(position));
    }

    /**
     * Animal set of 38 items, numbered 01 to 38 in the drawable names. Sound ids at positions 31
     * (ladybug) and 37 (snail) are -1; the other three arrays give a real id at every position.
     */
    public static class AnimalCategory extends CategoryResources {

        public AnimalCategory(final Resources resources) {
            // The animal arrays never read the handle; it is only stored for getResources.
            super(resources);
        }


        /**
         * The drawable numbers run 01 to 38 with no gaps, so each index equals the number minus 1,
         * and this order fixes the order of the other three arrays.
         */
        @Override
        protected int[] getImageIds() {

            // A new array on each call, so a caller that changes the returned array does not
            // affect later calls.
            return new int[]{
                    R.drawable.animal_01_pig,
                    R.drawable.animal_02_rabbit,
                    R.drawable.animal_03_penguin,
                    R.drawable.animal_04_frog,
                    R.drawable.animal_05_sheep,
                    R.drawable.animal_06_turtle,
                    R.drawable.animal_07_dog,
                    R.drawable.animal_08_tiger,
                    R.drawable.animal_09_horse,
                    R.drawable.animal_10_zebra,
                    R.drawable.animal_11_owl,
                    R.drawable.animal_12_cow,
                    R.drawable.animal_13_bird,
                    R.drawable.animal_14_monkey,
                    R.drawable.animal_15_elephant,
                    R.drawable.animal_16_lion,
                    R.drawable.animal_17_crocodile,
                    R.drawable.animal_18_cat,
                    R.drawable.animal_19_rooster,
                    R.drawable.animal_20_fish,
                    R.drawable.animal_21_bear,
                    R.drawable.animal_22_chicken,
                    R.drawable.animal_23_ant,
                    R.drawable.animal_24_bee,
                    R.drawable.animal_25_butterfly,
                    R.drawable.animal_26_camel,
                    R.drawable.animal_27_duck,
                    R.drawable.animal_28_fox,
                    R.drawable.animal_29_goat,
                    R.drawable.animal_30_hedgehog,
                    R.drawable.animal_31_kangaroo,
                    R.drawable.animal_32_ladybug,
                    R.drawable.animal_33_moose,
                    R.drawable.animal_34_mouse,
                    R.drawable.animal_35_octopus,
                    R.drawable.animal_36_rhino,
                    R.drawable.animal_37_shark,
                    R.drawable.animal_38_snail

            };
        }


        /**
         * Sounds are matched to images by index alone, so the -1 entries must stay at indexes 31
         * and 37 to keep the later sounds lined up with their images.
         */
        @Override
        protected int[] getSoundIds() {

            return new int[]{

                    R.raw.animal_sounds_pig,
                    R.raw.animal_sounds_rabbit,
                    R.raw.animal_sounds_penguin,
                    R.raw.animal_sounds_frog,
                    R.raw.animal_sounds_sheep,
                    R.raw.animal_sounds_turtle,
                    R.raw.animal_sounds_dog,
                    R.raw.animal_sounds_tiger,
                    R.raw.animal_sounds_horse,
                    R.raw.animal_sounds_zebra,
                    R.raw.animal_sounds_owl,
                    R.raw.animal_sounds_cow,
                    R.raw.animal_sounds_bird,
                    R.raw.animal_sounds_monkey,
                    R.raw.animal_sounds_elephant,
                    R.raw.animal_sounds_lion,
                    R.raw.animal_sounds_crocodile,
                    R.raw.animal_sounds_cat,
                    R.raw.animal_sounds_rooster,
                    R.raw.animal_sounds_fish,
                    R.raw.animal_sounds_bear,
                    R.raw.animal_sounds_chicken,
                    R.raw.animal_sounds_ant,
                    R.raw.animal_sounds_bee,
                    R.raw.animal_sounds_butterfly,
                    R.raw.animal_sounds_camel,
                    R.raw.animal_sounds_duck,
                    R.raw.animal_sounds_fox,
                    R.raw.animal_sounds_goat,
                    R.raw.animal_sounds_hedgehog,
                    R.raw.animal_sounds_kangaroo,
                    -1,
                    R.raw.animal_sounds_moose,
                    R.raw.animal_sounds_mouse,
                    R.raw.animal_sounds_octopus,
                    R.raw.animal_sounds_rhino,
                    R.raw.animal_sounds_shark,
                    -1

            };
        }


        /**
         * Voice ids follow the image order one to one, including ladybug and snail, which have no
         * sound.
         */
        @Override
        protected int[] getVoiceIds() {


            return new int[]{

                    R.raw.animal_voice_pig,
                    R.raw.animal_voice_rabbit,
                    R.raw.animal_voice_penguin,
                    R.raw.animal_voice_frog,
                    R.raw.animal_voice_sheep,
                    R.raw.animal_voice_turtle,
                    R.raw.animal_voice_dog,
                    R.raw.animal_voice_tiger,
                    R.raw.animal_voice_horse,
                    R.raw.animal_voice_zebra,
                    R.raw.animal_voice_owl,
                    R.raw.animal_voice_cow,
                    R.raw.animal_voice_bird,
                    R.raw.animal_voice_monkey,
                    R.raw.animal_voice_elephant,
                    R.raw.animal_voice_lion,
                    R.raw.animal_voice_crocodile,
                    R.raw.animal_voice_cat,
                    R.raw.animal_voice_rooster,
                    R.raw.animal_voice_fish,
                    R.raw.animal_voice_bear,
                    R.raw.animal_voice_chicken,
                    R.raw.animal_voice_ant,
                    R.raw.animal_voice_bee,
                    R.raw.animal_voice_butterfly,
                    R.raw.animal_voice_camel,
                    R.raw.animal_voice_duck,
                    R.raw.animal_voice_fox,
                    R.raw.animal_voice_goat,
                    R.raw.animal_voice_hedgehog,
                    R.raw.animal_voice_kangaroo,
                    R.raw.animal_voice_ladybug,
                    R.raw.animal_voice_moose,
                    R.raw.animal_voice_mouse,
                    R.raw.animal_voice_octopus,
                    R.raw.animal_voice_rhino,
                    R.raw.animal_voice_shark,
                    R.raw.animal_voice_snail

            };

        }

        /**
         * 38 entries like the images, so getItem works at every position up to 37.
         */
        @Override
        protected int[] getQuestionIds() {
            return new int[]{

                    R.raw.animal_question_pig,
                    R.raw.animal_question_rabbit,
                    R.raw.animal_question_penguin,
                    R.raw.animal_question_frog,
                    R.raw.animal_question_sheep,
                    R.raw.animal_question_turtle,
                    R.raw.animal_question_dog,
                    R.raw.animal_question_tiger,
                    R.raw.animal_question_horse,
                    R.raw.animal_question_zebra,
                    R.raw.animal_question_owl,
                    R.raw.animal_question_cow,
                    R.raw.animal_question_bird,
                    R.raw.animal_question_monkey,
                    R.raw.animal_question_elephant,
                    R.raw.animal_question_lion,
                    R.raw.animal_question_crocodile,
                    R.raw.animal_question_cat,
                    R.raw.animal_question_rooster,
                    R.raw.animal_question_fish,
                    R.raw.animal_question_bear,
                    R.raw.animal_question_chicken,
                    R.raw.animal_question_ant,
                    R.raw.animal_question_bee,
                    R.raw.animal_question_butterfly,
                    R.raw.animal_question_camel,
                    R.raw.animal_question_duck,
                    R.raw.animal_question_fox,
                    R.raw.animal_question_goat,
                    R.raw.animal_question_hedgehog,
                    R.raw.animal_question_kangaroo,
                    R.raw.animal_question_ladybug,
                    R.raw.animal_question_moose,
                    R.raw.animal_question_mouse,
                    R.raw.animal_question_octopus,
                    R.raw.animal_question_rhino,
                    R.raw.animal_question_shark,
                    R.raw.animal_question_snail

            };

        }

    }

    /**
     * Home set of 19 items. The drawable numbers skip 13, so from stove onwards the array index is
     * the number minus 2, e.g. home_14_stove sits at index 12; the arrays and isUniqueResource go
     * by position and name text, not by that number.
     */
    public static class HomeCategory extends CategoryResources {

        public HomeCategory(final Resources resources) {
            super(resources);
        }


        /**
         * Every home drawable has a distinct suffix after its number, so isUniqueResource finds no
         * repeat between two different home images.
         */
        @Override
        protected int[] getImageIds() {

            return new int[]{

                    R.drawable.home_01_ball,
                    R.drawable.home_02_bed,
                    R.drawable.home_03_chair,
                    R.drawable.home_04_computer,
                    R.drawable.home_05_door,
                    R.drawable.home_06_fork,
                    R.drawable.home_07_spoon,
                    R.drawable.home_08_lamp,
                    R.drawable.home_09_pen,
                    R.drawable.home_10_plate,
                    R.drawable.home_11_pot,
                    R.drawable.home_12_refrigerator,
                    R.drawable.home_14_stove,
                    R.drawable.home_15_toothbrush,
                    R.drawable.home_16_vacuumcleaner,
                    R.drawable.home_17_washingmachine,
                    R.drawable.home_18_fryingpan,
                    R.drawable.home_19_glas,
                    R.drawable.home_20_table
            };
        }


        /**
         * Voice clips at the same positions as the images, 19 entries.
         */
        @Override
        protected int[] getVoiceIds() {
            return new int[]{

                    R.raw.home_voice_ball,
                    R.raw.home_voice_bed,
                    R.raw.home_voice_chair,
                    R.raw.home_voice_computer,
                    R.raw.home_voice_door,
                    R.raw.home_voice_fork,
                    R.raw.home_voice_spoon,
                    R.raw.home_voice_lamp,
                    R.raw.home_voice_pen,
                    R.raw.home_voice_plate,
                    R.raw.home_voice_pot,
                    R.raw.home_voice_refrigerator,
                    R.raw.home_voice_stove,
                    R.raw.home_voice_toothbrush,
                    R.raw.home_voice_vacuumcleaner,
                    R.raw.home_voice_washingmachine,
                    R.raw.home_voice_fryingpan,
                    R.raw.home_voice_glas,
                    R.raw.home_voice_table

            };
        }

        /**
         * Only the last position, the table, has -1; its voice and question clips are still given.
         */
        @Override
        protected int[] getSoundIds() {

            return new int[]{

                    R.raw.home_sounds_ball,
                    R.raw.home_sounds_bed,
                    R.raw.home_sounds_chair,
                    R.raw.home_sounds_computer,
                    R.raw.home_sounds_door,
                    R.raw.home_sounds_fork,
                    R.raw.home_sounds_spoon,
                    R.raw.home_sounds_lamp,
                    R.raw.home_sounds_pen,
                    R.raw.home_sounds_plate,
                    R.raw.home_sounds_pot,
                    R.raw.home_sounds_refrigerator,
                    R.raw.home_sounds_stove,
                    R.raw.home_sounds_toothbrush,
                    R.raw.home_sounds_vacuumcleaner,
                    R.raw.home_sounds_washingmachine,
                    R.raw.home_sounds_fryingpan,
                    R.raw.home_sounds_glas,
                    -1

            };
        }

        /**
         * Question ids in image order, 19 entries.
         */
        @Override
        protected int[] getQuestionIds() {
            return new int[]{

                    R.raw.home_question_ball,
                    R.raw.home_question_bed,
                    R.raw.home_question_chair,
                    R.raw.home_question_computer,
                    R.raw.home_question_door,
                    R.raw.home_question_fork,
                    R.raw.home_question_spoon,
                    R.raw.home_question_lamp,
                    R.raw.home_question_pen,
                    R.raw.home_question_plate,
                    R.raw.home_question_pot,
                    R.raw.home_question_refrigerator,
                    R.raw.home_question_stove,
                    R.raw.home_question_toothbrush,
                    R.raw.home_question_vacuumcleaner,
                    R.raw.home_question_washingmachine,
                    R.raw.home_question_fryingpan,
                    R.raw.home_question_glas,
                    R.raw.home_question_table

            };

        }

    }

    /**
     * Fruit set of 20 items: positions 10 to 19 show a second drawing of the fruit at that
     * position minus 10 and reuse its voice and question ids. No fruit has a sound.
     */
    public static class FruitCategory extends CategoryResources {

        public FruitCategory(final Resources resources) {
            super(resources);
        }


        /**
         * This builds the same Insets as the inherited getItem, from the same four arrays at the
         * same position.
         */
        @Override
        public Insets getItem(final int position) {
            // Keeps the base argument order, so a change to that order in the base method has to
            // be copied here.
            return Insets.of(
                    getSoundId(position),
                    getVoiceId(position),
                    getImageId(position),
                    getQuestionId(position));
        }

        /**
         * Positions i and i plus 10 share the same suffix, so isUniqueResource reports each fruit
         * image as a repeat of its partner; e.g. fruit_11_banana against {fruit_01_banana} gives
         * "banana", which matches, and the result is false.
         */
        @Override
        protected int[] getImageIds() {
            return new int[]{
                    R.drawable.fruit_01_banana,
                    R.drawable.fruit_02_pineapple,
                    R.drawable.fruit_03_apple,
                    R.drawable.fruit_04_orange,
                    R.drawable.fruit_05_pear,
                    R.drawable.fruit_06_grapes,
                    R.drawable.fruit_07_strawberries,
                    R.drawable.fruit_08_blueberries,
                    R.drawable.fruit_09_raspberries,
                    R.drawable.fruit_10_peach,
                    R.drawable.fruit_11_banana,
                    R.drawable.fruit_12_pineapple,
                    R.drawable.fruit_13_apple,
                    R.drawable.fruit_14_orange,
                    R.drawable.fruit_15_pear,
                    R.drawable.fruit_16_grapes,
                    R.drawable.fruit_17_strawberries,
                    R.drawable.fruit_18_blueberries,
                    R.drawable.fruit_19_raspberries,
                    R.drawable.fruit_20_peach


            };
        }


        /**
         * Twenty -1 entries, one per image; Java allows the trailing comma after the last entry,
         * and it adds no element.
         */
        @Override
        protected int[] getSoundIds() {
            return new int[]{

                    -1,-1, -1,-1,-1,-1, -1, -1, -1,-1,-1,-1,-1, -1, -1, -1,-1,-1,-1, -1,
            };
        }


        /**
         * Positions 10 to 19 repeat the ids of 0 to 9, so both drawings of a fruit use the same
         * clip.
         */
        @Override
        protected int[] getVoiceIds() {
            return new int[]{
                    R.raw.fruit_voice_banana,
                    R.raw.fruit_voice_pineapple,
                    R.raw.fruit_voice_apple,
                    R.raw.fruit_voice_orange,
                    R.raw.fruit_voice_pear,
                    R.raw.fruit_voice_grapes,
                    R.raw.fruit_voice_strawberries,
                    R.raw.fruit_voice_blueberries,
                    R.raw.fruit_voice_raspberries,
                    R.raw.fruit_voice_peach,
                    R.raw.fruit_voice_banana,
                    R.raw.fruit_voice_pineapple,
                    R.raw.fruit_voice_apple,
                    R.raw.fruit_voice_orange,
                    R.raw.fruit_voice_pear,
                    R.raw.fruit_voice_grapes,
                    R.raw.fruit_voice_strawberries,
                    R.raw.fruit_voice_blueberries,
                    R.raw.fruit_voice_raspberries,
                    R.raw.fruit_voice_peach

            };

        }

        /**
         * Same pairing as the voice array: entry i plus 10 equals entry i for i from 0 to 9.
         */
        @Override
        protected int[] getQuestionIds() {
            return new int[]{

                    R.raw.fruit_question_banana,
                    R.raw.fruit_question_pineapple,
                    R.raw.fruit_question_apple,
                    R.raw.fruit_question_orange,
                    R.raw.fruit_question_pear,
                    R.raw.fruit_question_grapes,
                    R.raw.fruit_question_strawberries,
                    R.raw.fruit_question_blueberries,
                    R.raw.fruit_question_raspberries,
                    R.raw.fruit_question_peach,
                    R.raw.fruit_question_banana,
                    R.raw.fruit_question_pineapple,
                    R.raw.fruit_question_apple,
                    R.raw.fruit_question_orange,
                    R.raw.fruit_question_pear,
                    R.raw.fruit_question_grapes,
                    R.raw.fruit_question_strawberries,
                    R.raw.fruit_question_blueberries,
                    R.raw.fruit_question_raspberries,
                    R.raw.fruit_question_peach

            };

        }

    }

    /**
     * Music set of 18 items: positions 9 to 17 show a second drawing of the instrument at that
     * position minus 9, e.g. position 13 (music_14_trumpet) pairs with position 4.
     */
    public static class MusicCategory extends CategoryResources {

        public MusicCategory(final Resources resources) {
            super(resources);
        }


        /**
         * Some suffixes end in a digit, and the pattern in isUniqueResource stops before it, so
         * music_11_guitar2 yields "guitar" and counts as a repeat of music_02_guitar, while
         * trumpet, flute and clarinet reuse the bare name in the second half.
         */
        @Override
        protected int[] getImageIds() {

            return new int[]{

                    R.drawable.music_01_drums,
                    R.drawable.music_02_guitar,
                    R.drawable.music_03_piano,
                    R.drawable.music_04_saxophone,
                    R.drawable.music_05_trumpet,
                    R.drawable.music_06_accordion,
                    R.drawable.music_07_violin,
                    R.drawable.music_08_flute,
                    R.drawable.music_09_clarinet,
                    R.drawable.music_10_drums2,
                    R.drawable.music_11_guitar2,
                    R.drawable.music_12_piano2,
                    R.drawable.music_13_saxophone2,
                    R.drawable.music_14_trumpet,
                    R.drawable.music_15_accordion2,
                    R.drawable.music_16_violin2,
                    R.drawable.music_17_flute,
                    R.drawable.music_18_clarinet

            };
        }


        /**
         * Sounds follow the drawable names: a drawing with a 2 suffix gets the sound with a 2
         * suffix, the others reuse the first sound, so position 13 uses music_sounds_trumpet like
         * position 4.
         */
        @Override
        protected int[] getSoundIds() {
            return new int[]{
                    R.raw.music_sounds_drums,
                    R.raw.music_sounds_guitar,
                    R.raw.music_sounds_piano,
                    R.raw.music_sounds_saxophone,
                    R.raw.music_sounds_trumpet,
                    R.raw.music_sounds_accordion,
                    R.raw.music_sounds_violin,
                    R.raw.music_sounds_flute,
                    R.raw.music_sounds_clarinet,
                    R.raw.music_sounds_drums2,
                    R.raw.music_sounds_guitar2,
                    R.raw.music_sounds_piano2,
                    R.raw.music_sounds_saxophone2,
                    R.raw.music_sounds_trumpet,
                    R.raw.music_sounds_accordion2,
                    R.raw.music_sounds_violin2,
                    R.raw.music_sounds_flute,
                    R.raw.music_sounds_clarinet


            };
        }


        /**
         * Unlike the sound array, positions 9 to 17 reuse the voice ids of positions 0 to 8 one
         * for one, with no 2 variants.
         */
        @Override
        protected int[] getVoiceIds() {
            return new int[]{
                    R.raw.music_voice_drums,
                    R.raw.music_voice_guitar,
                    R.raw.music_voice_piano,
                    R.raw.music_voice_saxophone,
                    R.raw.music_voice_trumpet,
                    R.raw.music_voice_accordion,
                    R.raw.music_voice_violin,
                    R.raw.music_voice_flute,
                    R.raw.music_voice_clarinet,
                    R.raw.music_voice_drums,
                    R.raw.music_voice_guitar,
                    R.raw.music_voice_piano,
                    R.raw.music_voice_saxophone,
                    R.raw.music_voice_trumpet,
                    R.raw.music_voice_accordion,
                    R.raw.music_voice_violin,
                    R.raw.music_voice_flute,
                    R.raw.music_voice_clarinet


            };
        }
        /**
         * Question ids repeat nine apart in the same way as the voice ids.
         */
        @Override
        protected int[] getQuestionIds() {
            return new int[]{

                    R.raw.music_question_drums,
                    R.raw.music_question_guitar,
                    R.raw.music_question_piano,
                    R.raw.music_question_saxophone,
                    R.raw.music_question_trumpet,
                    R.raw.music_question_accordion,
                    R.raw.music_question_violin,
                    R.raw.music_question_flute,
                    R.raw.music_question_clarinet,
                    R.raw.music_question_drums,
                    R.raw.music_question_guitar,
                    R.raw.music_question_piano,
                    R.raw.music_question_saxophone,
                    R.raw.music_question_trumpet,
                    R.raw.music_question_accordion,
                    R.raw.music_question_violin,
                    R.raw.music_question_flute,
                    R.raw.music_question_clarinet

            };

        }

    }

    /**
     * Vehicle set of 30 items: positions 15 to 29 show a second drawing of the vehicle at that
     * position minus 15, e.g. position 29 (vehicle_30_truck) pairs with position 14.
     */
    public static class VehicleCategory extends CategoryResources {

        public VehicleCategory(final Resources resources) {
            super(resources);
        }


        /**
         * Names with a 2 suffix (airplane2, ambulance2, train2, car2, policecar2) still yield the
         * bare word in isUniqueResource, so every second-half image counts as a repeat of its
         * first-half partner.
         */
        @Override
        protected int[] getImageIds() {

            return new int[]{

                    R.drawable.vehicle_01_airplane,
                    R.drawable.vehicle_02_boat,
                    R.drawable.vehicle_03_firetruck,
                    R.drawable.vehicle_04_helicopter,
                    R.drawable.vehicle_05_motorbike,
                    R.drawable.vehicle_06_tractor,
                    R.drawable.vehicle_07_ambulance,
                    R.drawable.vehicle_08_train,
                    R.drawable.vehicle_09_car,
                    R.drawable.vehicle_10_bike,
                    R.drawable.vehicle_11_policecar,
                    R.drawable.vehicle_12_bus,
                    R.drawable.vehicle_13_racingcar,
                    R.drawable.vehicle_14_digger,
                    R.drawable.vehicle_15_truck,
                    R.drawable.vehicle_16_airplane2,
                    R.drawable.vehicle_17_boat,
                    R.drawable.vehicle_18_firetruck,
                    R.drawable.vehicle_19_helicopter,
                    R.drawable.vehicle_20_motorbike,
                    R.drawable.vehicle_21_tractor,
                    R.drawable.vehicle_22_ambulance2,
                    R.drawable.vehicle_23_train2,
                    R.drawable.vehicle_24_car2,
                    R.drawable.vehicle_25_bike,
                    R.drawable.vehicle_26_policecar2,
                    R.drawable.vehicle_27_bus,
                    R.drawable.vehicle_28_racingcar,
                    R.drawable.vehicle_29_digger,
                    R.drawable.vehicle_30_truck


            };
        }


        /**
         * Sounds mirror the drawable names: the five drawings with a 2 suffix get their own
         * 2-suffixed sounds, and the other second-half positions reuse the first-half sound.
         */
        @Override
        protected int[] getSoundIds() {
            return new int[]{

                    R.raw.vehicle_sounds_airplane,
                    R.raw.vehicle_sounds_boat,
                    R.raw.vehicle_sounds_firetruck,
                    R.raw.vehicle_sounds_helicopter,
                    R.raw.vehicle_sounds_motorbike,
                    R.raw.vehicle_sounds_tractor,
                    R.raw.vehicle_sounds_ambulance,
                    R.raw.vehicle_sounds_train,
                    R.raw.vehicle_sounds_car,
                    R.raw.vehicle_sounds_bike,
                    R.raw.vehicle_sounds_policecar,
                    R.raw.vehicle_sounds_bus,
                    R.raw.vehicle_sounds_racingcar,
                    R.raw.vehicle_sounds_digger,
                    R.raw.vehicle_sounds_truck,
                    R.raw.vehicle_sounds_airplane2,
                    R.raw.vehicle_sounds_boat,
                    R.raw.vehicle_sounds_firetruck,
                    R.raw.vehicle_sounds_helicopter,
                    R.raw.vehicle_sounds_motorbike,
                    R.raw.vehicle_sounds_tractor,
                    R.raw.vehicle_sounds_ambulance2,
                    R.raw.vehicle_sounds_train2,
                    R.raw.vehicle_sounds_car2,
                    R.raw.vehicle_sounds_bike,
                    R.raw.vehicle_sounds_policecar2,
                    R.raw.vehicle_sounds_bus,
                    R.raw.vehicle_sounds_racingcar,
                    R.raw.vehicle_sounds_digger,
                    R.raw.vehicle_sounds_truck

            };
        }


        /**
         * Entry i plus 15 equals entry i for i from 0 to 14.
         */
        @Override
        protected int[] getVoiceIds() {


            return new int[]{

                    R.raw.vehicle_voice_airplane,
                    R.raw.vehicle_voice_boat,
                    R.raw.vehicle_voice_firetruck,
                    R.raw.vehicle_voice_helicopter,
                    R.raw.vehicle_voice_motorbike,
                    R.raw.vehicle_voice_tractor,
                    R.raw.vehicle_voice_ambulance,
                    R.raw.vehicle_voice_train,
                    R.raw.vehicle_voice_car,
                    R.raw.vehicle_voice_bike,
                    R.raw.vehicle_voice_policecar,
                    R.raw.vehicle_voice_bus,
                    R.raw.vehicle_voice_racingcar,
                    R.raw.vehicle_voice_digger,
                    R.raw.vehicle_voice_truck,
                    R.raw.vehicle_voice_airplane,
                    R.raw.vehicle_voice_boat,
                    R.raw.vehicle_voice_firetruck,
                    R.raw.vehicle_voice_helicopter,
                    R.raw.vehicle_voice_motorbike,
                    R.raw.vehicle_voice_tractor,
                    R.raw.vehicle_voice_ambulance,
                    R.raw.vehicle_voice_train,
                    R.raw.vehicle_voice_car,
                    R.raw.vehicle_voice_bike,
                    R.raw.vehicle_voice_policecar,
                    R.raw.vehicle_voice_bus,
                    R.raw.vehicle_voice_racingcar,
                    R.raw.vehicle_voice_digger,
                    R.raw.vehicle_voice_truck

            };
        }


        /**
         * Same fifteen-apart repeat as the voice ids.
         */
        @Override
        protected int[] getQuestionIds() {
            return new int[]{

                    R.raw.vehicle_question_airplane,
                    R.raw.vehicle_question_boat,
                    R.raw.vehicle_question_firetruck,
                    R.raw.vehicle_question_helicopter,
                    R.raw.vehicle_question_motorbike,
                    R.raw.vehicle_question_tractor,
                    R.raw.vehicle_question_ambulance,
                    R.raw.vehicle_question_train,
                    R.raw.vehicle_question_car,
                    R.raw.vehicle_question_bike,
                    R.raw.vehicle_question_policecar,
                    R.raw.vehicle_question_bus,
                    R.raw.vehicle_question_racingcar,
                    R.raw.vehicle_question_digger,
                    R.raw.vehicle_question_truck,
                    R.raw.vehicle_question_airplane,
                    R.raw.vehicle_question_boat,
                    R.raw.vehicle_question_firetruck,
                    R.raw.vehicle_question_helicopter,
                    R.raw.vehicle_question_motorbike,
                    R.raw.vehicle_question_tractor,
                    R.raw.vehicle_question_ambulance,
                    R.raw.vehicle_question_train,
                    R.raw.vehicle_question_car,
                    R.raw.vehicle_question_bike,
                    R.raw.vehicle_question_policecar,
                    R.raw.vehicle_question_bus,
                    R.raw.vehicle_question_racingcar,
                    R.raw.vehicle_question_digger,
                    R.raw.vehicle_question_truck

            };

        }

    }

    /**
     * Color set whose size depends on the integer resource isGerman: 11 items when it is 0 and 10
     * otherwise, the extra last item being purple. Each getter reads the resource on its own, so
     * the four arrays agree in length only because every getter branches on the same test.
     */
    public static class ColorCategory extends CategoryResources {

        public ColorCategory(final Resources resources) {
            super(resources);
        }


        /**
         * Both branches share the first ten drawables in the same order; the second drops only
         * purple. Any value other than 0 takes the else branch.
         */
        @Override
        protected int[] getImageIds() {
            // Read on every call rather than cached; getInteger throws Resources.NotFoundException
            // if the resource is absent.
            if (getResources().getInteger(R.integer.isGerman) == 0) {
                return new int[]{

                        R.drawable.color_01_blue,
                        R.drawable.color_02_green,
                        R.drawable.color_03_red,
                        R.drawable.color_04_yellow,
                        R.drawable.color_05_pink,
                        R.drawable.color_06_black,
                        R.drawable.color_07_orange,
                        R.drawable.color_08_brown,
                        R.drawable.color_09_grey,
                        R.drawable.color_10_white,
                        R.drawable.color_11_purple

                };
            } else {
                return new int[]{

                        R.drawable.color_01_blue,
                        R.drawable.color_02_green,
                        R.drawable.color_03_red,
                        R.drawable.color_04_yellow,
                        R.drawable.color_05_pink,
                        R.drawable.color_06_black,
                        R.drawable.color_07_orange,
                        R.drawable.color_08_brown,
                        R.drawable.color_09_grey,
                        R.drawable.color_10_white

                };
            }
        }


        /**
         * No color has a sound: both branches hold only -1, with lengths 11 and 10 to match the
         * images.
         */
        @Override
        protected int[] getSoundIds() {
            if (getResources().getInteger(R.integer.isGerman) == 0) {
                return new int[]{
                        -1,
                        -1,
                        -1,
                        -1,
                        -1,
                        -1,
                        -1,
                        -1,
                        -1,
                        -1,
                        -1

                };
            } else {
                return new int[]{
                        -1,
                        -1,
                        -1,
                        -1,
                        -1,
                        -1,
                        -1,
                        -1,
                        -1,
                        -1

                };
            }
        }


        /**
         * Voice ids match the image order; color_voice_purple appears only in the 11-entry branch.
         */
        @Override
        protected int[] getVoiceIds() {
            if (getResources().getInteger(R.integer.isGerman) == 0) {
                return new int[]{
                        R.raw.color_voice_blue,
                        R.raw.color_voice_green,
                        R.raw.color_voice_red,
                        R.raw.color_voice_yellow,
                        R.raw.color_voice_pink,
                        R.raw.color_voice_black,
                        R.raw.color_voice_orange,
                        R.raw.color_voice_brown,
                        R.raw.color_voice_grey,
                        R.raw.color_voice_white,
                        R.raw.color_voice_purple


                };
            } else {
                return new int[]{
                        R.raw.color_voice_blue,
                        R.raw.color_voice_green,
                        R.raw.color_voice_red,
                        R.raw.color_voice_yellow,
                        R.raw.color_voice_pink,
                        R.raw.color_voice_black,
                        R.raw.color_voice_orange,
                        R.raw.color_voice_brown,
                        R.raw.color_voice_grey,
                        R.raw.color_voice_white

                };
            }

        }

        /**
         * Every question id is -1 in both branches, so a color item carries only an image id and a
         * voice id.
         */
        @Override
        protected int[] getQuestionIds() {
            if (getResources().getInteger(R.integer.isGerman) == 0) {
                return new int[]{

                        -1,
                        -1,
                        -1,
                        -1,
                        -1,
                        -1,
                        -1,
                        -1,
                        -1,
                        -1,
                        -1

                };
            } else {
                return new int[]{

                        -1,
                        -1,
                        -1,
                        -1,
                        -1,
                        -1,
                        -1,
                        -1,
                        -1,
                        -1

                };
            }

        }

    }

    /**
     * Clothes set of 16 items: positions 8 to 15 show a second drawing of the item at that
     * position minus 8, and the voice and question arrays repeat their first eight ids. No item
     * has a sound.
     */
    public static class ClothesCategory extends CategoryResources {

        public ClothesCategory(final Resources resources) {
            super(resources);
        }


        /**
         * The drawable names use boots at positions 2, 5, 10 and 13, so isUniqueResource treats
         * any of these four as a repeat of the others, even though the voice array gives positions
         * 2 and 5 different clips.
         */
        @Override
        protected int[] getImageIds() {

            return new int[]{


                    R.drawable.clothes_01_shirt,
                    R.drawable.clothes_02_pants,
                    R.drawable.clothes_03_boots,
                    R.drawable.clothes_04_hat,
                    R.drawable.clothes_05_jacket,
                    R.drawable.clothes_06_boots,
                    R.drawable.clothes_07_mittens,
                    R.drawable.clothes_08_dress,
                    R.drawable.clothes_09_shirt,
                    R.drawable.clothes_10_pants,
                    R.drawable.clothes_11_boots,
                    R.drawable.clothes_12_hat,
                    R.drawable.clothes_13_jacket,
                    R.drawable.clothes_14_boots,
                    R.drawable.clothes_15_mittens,
                    R.drawable.clothes_16_dress

            };
        }


        /**
         * Sixteen -1 entries, one per image.
         */
        @Override
        protected int[] getSoundIds() {


            return new int[]{

                    -1,
                    -1,
                    -1,
                    -1,
                    -1,
                    -1,
                    -1,
                    -1,
                    -1,
                    -1,
                    -1,
                    -1,
                    -1,
                    -1,
                    -1,
                    -1

            };
        }


        /**
         * Entry i plus 8 equals entry i for i from 0 to 7; at positions 2 and 5 the clip names
         * differ from the drawable suffix.
         */
        @Override
        protected int[] getVoiceIds() {


            return new int[]{


                    R.raw.clothes_voice_shirt,
                    R.raw.clothes_voice_pants,
                    R.raw.clothes_voice_shoes,
                    R.raw.clothes_voice_hat,
                    R.raw.clothes_voice_jacket,
                    R.raw.clothes_voice_rubberboots,
                    R.raw.clothes_voice_mittens,
                    R.raw.clothes_voice_dress,
                    R.raw.clothes_voice_shirt,
                    R.raw.clothes_voice_pants,
                    R.raw.clothes_voice_shoes,
                    R.raw.clothes_voice_hat,
                    R.raw.clothes_voice_jacket,
                    R.raw.clothes_voice_rubberboots,
                    R.raw.clothes_voice_mittens,
                    R.raw.clothes_voice_dress


            };
        }

        /**
         * Question ids line up with the voice ids position by position and repeat eight apart in
         * the same way.
         */
        @Override
        protected int[] getQuestionIds() {
            return new int[]{


                    R.raw.clothes_question_shirt,
                    R.raw.clothes_question_pants,
                    R.raw.clothes_question_shoes,
                    R.raw.clothes_question_hat,
                    R.raw.clothes_question_jacket,
                    R.raw.clothes_question_rubberboots,
                    R.raw.clothes_question_mittens,
                    R.raw.clothes_question_dress,
                    R.raw.clothes_question_shirt,
                    R.raw.clothes_question_pants,
                    R.raw.clothes_question_shoes,
                    R.raw.clothes_question_hat,
                    R.raw.clothes_question_jacket,
                    R.raw.clothes_question_rubberboots,
                    R.raw.clothes_question_mittens,
                    R.raw.clothes_question_dress


            };
        }

    }
}
