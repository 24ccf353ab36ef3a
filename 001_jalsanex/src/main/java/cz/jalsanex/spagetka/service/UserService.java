/*
 * Looks up users by password or RFID, but only among active users, and passes id lookups and saves
 * through to the repository. deactivateUsersNotInList reduces the given users to their ids and
 * hands them to one repository call inside a transaction.
 */
package cz.jalsanex.spagetka.service;

import cz.jalsanex.spagetka.models.User;
import cz.jalsanex.spagetka.repository.UserRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class UserService {

    @Autowired
    private UserRepository userRepository;

    public User findByPassword(String password) {
        return userRepository.findByPasswordAndIsActiveTrue(password);
    }

    public User findByRfid(String rfid) {
        return userRepository.findByRfidAndIsActiveTrue(rfid);
    }

    public boolean existsById(int id){
        return userRepository.existsById(id);
    }

    public User findById(int id){
        // Optional.get() throws NoSuchElementException for an unknown id, so existsById can be
        // checked first.
        return userRepository.findById(id).get();
    }

    public void save(User user) {
        userRepository.save(user);
    }
    public void saveAll(List<User> users) {
        userRepository.saveAll(users);
    }

    @Transactional
    public void deactivateUsersNotInList(List<User> activeUsers) {
        // Only the ids are sent to the repository, so the other fields of the passed users play no
        // part in which users stay active.
        List<Integer> activeIds = activeUsers.stream()
                .map(User::getId).toList();
        userRepository.deactivateUsersNotInList(activeIds);
    }
}
