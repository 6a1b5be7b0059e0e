/*
 * ArrayList created already holding its recognizer's grammarManager as the first element.
 */
package recognizer;

import java.util.ArrayList;

class SeededList extends ArrayList {
    final AudioRecognizer recognizer;

    SeededList(AudioRecognizer recognizer) {
        this.recognizer = recognizer;
        add(recognizer.grammarManager);
    }
}
