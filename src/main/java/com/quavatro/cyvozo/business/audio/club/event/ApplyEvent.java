package com.quavatro.cyvozo.business.audio.club.event;

// Makes GuestPresenter send the link request.
public class ApplyEvent {
}
