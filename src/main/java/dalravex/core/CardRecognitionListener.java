package dalravex.core;

public interface CardRecognitionListener {
}
